/*
 * Carries a name with two version numbers and writes them to a Parcel as numbered fields.
 * getVersion uses the long version unless it is -1, and then falls back to legacyVersion.
 * Equality, hashing, toString and the parceled third field all use that effective value, so
 * objects with equal names and effective versions are equal even when their raw fields differ.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

import util.parcel.ParcelWriter;
import app.model.internal.text.ToStringHelper;
import app.model.internal.parcel.ParcelableBase;

public class VersionInfo extends ParcelableBase
{
  
  public static final Parcelable.Creator<VersionInfo> CREATOR = new VersionInfoCreator();
  
  public final String name;
  
  @Deprecated
  public final int legacyVersion;
  
  public final long version;
  
  public VersionInfo(String name, int legacyVersion, long version)
  {
    this.name = name;
    this.legacyVersion = legacyVersion;
    this.version = version;
  }

  public long getVersion()
  {
    // For example, version -1 with legacyVersion 7 gives 7, while version 12 gives 12 whatever
    // legacyVersion holds.
    return (version != -1) ? version : legacyVersion;
  }

  /**
   * <p>
   * Compares VersionInfo object to another object.
   * 
   * @return true if the two objects are equal, false otherwise.
   */
  @Override
  public boolean equals(Object object)
  {
    if (!(object instanceof VersionInfo)) {
      return false;
    }
    VersionInfo with = (VersionInfo)object;
    // Names match when they are equal or both null.
    return ((name != null && name.equals(with.name)) || (name == null && with.name == null)) && getVersion() == with.getVersion();
  }

  /**
   * <p>
   * Creates hash code for VersionInfo object.
   * 
   * @return int hash code for VersionInfo object.
   */
  @Override
  public int hashCode()
  {
    return Arrays.hashCode(new Object[] { name, Long.valueOf(getVersion())});
  }

  /**
   * <p>
   * Returns a string version of VersionInfo object.
   * 
   * @return String version for VersionInfo object.
   */
  @Override
  public String toString()
  {
    ToStringHelper helper = new ToStringHelper(this, null);
    helper.add("name", name);
    helper.add("version", getVersion());
    return helper.toString();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags)
  {
    int position = ParcelWriter.beginObject(dest, 20293);
    ParcelWriter.writeString(dest, 1, name, false);
    // Field 2 holds the raw legacy int under a 4-byte header, and field 3 holds the effective
    // version under an 8-byte one.
    ParcelWriter.writeHeader(dest, 2, 4);
    dest.writeInt(legacyVersion);
    long v = getVersion();
    ParcelWriter.writeHeader(dest, 3, 8);
    dest.writeLong(v);
    ParcelWriter.finishObject(dest, position);
  }

}
