// Stands in for Google Play services' parcel record writer.
package parcels;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Writes records as fields on a {@link Parcel}. Each field starts with a header int: its id in the low 16 bits
 * and its length in bytes in the high 16 bits, or 0xFFFF there and the length in the next int.
 */
public final class ParcelWriter {
    private ParcelWriter() {
    }

    /** Writes the header of field {@code id} that {@code size} bytes follow. */
    public static void writeHeader(Parcel parcel, int id, int size) {
        if (size >= 0xFFFF) {
            parcel.writeInt(0xFFFF0000 | id);
            parcel.writeInt(size);
        } else {
            parcel.writeInt(size << 16 | id);
        }
    }

    /** Starts field {@code id} of a length yet unknown; returns where its content starts, for {@link #endObject}. */
    public static int beginObject(Parcel parcel, int id) {
        parcel.writeInt(0xFFFF0000 | id);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    /** Ends the field begun at {@code start}: fills in its length. */
    public static void endObject(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }

    /** Writes {@code value} as field {@code id}; a null is written as an empty field when {@code writeNull}, else skipped. */
    public static void writeParcelable(Parcel parcel, int id, Parcelable value, int flags, boolean writeNull) {
        if (value == null) {
            if (writeNull) {
                writeHeader(parcel, id, 0);
            }
            return;
        }
        int start = beginObject(parcel, id);
        value.writeToParcel(parcel, flags);
        endObject(parcel, start);
    }

    /** Writes {@code value} as field {@code id}; a null as {@link #writeParcelable} does. */
    public static void writeIntArray(Parcel parcel, int id, int[] value, boolean writeNull) {
        if (value == null) {
            if (writeNull) {
                writeHeader(parcel, id, 0);
            }
            return;
        }
        int start = beginObject(parcel, id);
        parcel.writeIntArray(value);
        endObject(parcel, start);
    }

    /** Writes {@code value} as field {@code id}; a null as {@link #writeParcelable} does. */
    public static void writeByteArray(Parcel parcel, int id, byte[] value, boolean writeNull) {
        if (value == null) {
            if (writeNull) {
                writeHeader(parcel, id, 0);
            }
            return;
        }
        int start = beginObject(parcel, id);
        parcel.writeByteArray(value);
        endObject(parcel, start);
    }

    /** Writes {@code value} as field {@code id}; a null as {@link #writeParcelable} does. */
    public static void writeString(Parcel parcel, int id, String value, boolean writeNull) {
        if (value == null) {
            if (writeNull) {
                writeHeader(parcel, id, 0);
            }
            return;
        }
        int start = beginObject(parcel, id);
        parcel.writeString(value);
        endObject(parcel, start);
    }
}
