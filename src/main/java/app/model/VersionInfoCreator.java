/*
 * Rebuilds a VersionInfo from header-framed fields, each an id and a byte size; fields with
 * unknown ids are stepped over, and absent ones keep the defaults null, 0 and -1.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

/** Reads back the object that VersionInfo.writeToParcel writes, field by field by id. */
public class VersionInfoCreator implements Parcelable.Creator<VersionInfo>
{

  @Override
  public VersionInfo createFromParcel(Parcel source)
  {
    source.readInt();
    // The object's own id is skipped, and its size is counted from the position after it: a size
    // of 40 read when the position is then 8 gives an end of 48.
    int end = source.readInt() + source.dataPosition();
    String name = null;
    int legacyVersion = 0;
    long version = -1;
    while (source.dataPosition() < end) {
      int id = source.readInt();
      int size = source.readInt();
      int start = source.dataPosition();
      switch (id) {
        case 1:
          name = (size == 0) ? null : source.readString();
          break;
        case 2:
          legacyVersion = source.readInt();
          break;
        case 3:
          version = source.readLong();
          break;
      }
      // Jumping by the declared size, rather than by what was read, steps over unknown ids and any
      // bytes a read leaves behind.
      source.setDataPosition(start + size);
    }
    return new VersionInfo(name, legacyVersion, version);
  }

  @Override
  public VersionInfo[] newArray(int size)
  {
    return new VersionInfo[size];
  }
}
