package util.parcel;

import android.os.Parcel;

/**
 * Writes an object as header-framed fields: every header is the field id followed by the size of
 * the value that comes after it. An object is itself a field whose value holds its fields.
 */
public final class ParcelWriter
{

  /** Writes the object's header and returns the position of its size, filled in by finishObject. */
  public static int beginObject(Parcel dest, int id)
  {
    dest.writeInt(id);
    int position = dest.dataPosition();
    dest.writeInt(0);
    return position;
  }

  public static void finishObject(Parcel dest, int position)
  {
    int end = dest.dataPosition();
    dest.setDataPosition(position);
    dest.writeInt(end - position - 4);
    dest.setDataPosition(end);
  }

  public static void writeHeader(Parcel dest, int id, int size)
  {
    dest.writeInt(id);
    dest.writeInt(size);
  }

  /** A null value is left out, or written as an empty field when writeNull is set. */
  public static void writeString(Parcel dest, int id, String value, boolean writeNull)
  {
    if (value == null) {
      if (writeNull) {
        writeHeader(dest, id, 0);
      }
      return;
    }
    int position = beginObject(dest, id);
    dest.writeString(value);
    finishObject(dest, position);
  }
}
