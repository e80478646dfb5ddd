/*
 * Gathers static helpers: a permission check that also consults the app-op, a cursor column
 * lookup, an input hint taken from an ancestor view, and decoders for protocol buffer wire format
 * over byte arrays. The decoders share a Registers object. Each read returns the position just
 * after what it consumed and leaves the decoded value in helper: a for int results, b for long, c
 * for strings and bytes. The caller must take that value before the next read overwrites it.
 */
package support.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.widget.WithHint;

import com.google.protobuf.ByteString;
import com.google.protobuf.Internal;

import java.nio.charset.StandardCharsets;

import protobuf.IntArrayList;
import protobuf.InvalidProtocolBufferException;
import protobuf.Registers;
import protobuf.UnknownFieldSetLite;
import protobuf.Utf8;

public class CompatUtils {

    /**
     * Grants only when both the runtime permission and, from API 23, its app-op allow it. A null
     * packageName is replaced by the first package of the uid, and a uid with no packages is
     * denied.
     */
    public static int checkPermissionForUid(Context context, String permission, int pid, int uid, String packageName) {
        if (context.checkPermission(permission, pid, uid) == PackageManager.PERMISSION_DENIED) {
            return PackageManager.PERMISSION_DENIED;
        }

        String op = (Build.VERSION.SDK_INT >= 23) ? AppOpsManager.permissionToOp(permission) : null;
        if (op == null) {
            return PackageManager.PERMISSION_GRANTED;
        }

        if (packageName == null) {
            String[] packageNames = context.getPackageManager().getPackagesForUid(uid);
            if (packageNames == null || packageNames.length <= 0) {
                return PackageManager.PERMISSION_DENIED;
            }
            packageName = packageNames[0];
        }

        int mode = AppOpsManager.MODE_IGNORED;
        // Below API 23 op is null and the method has already returned, so here mode always comes
        // from noteProxyOpNoThrow, which reports a refusal as a mode rather than throwing.
        if (Build.VERSION.SDK_INT >= 23) {
            mode = context.getSystemService(AppOpsManager.class).noteProxyOpNoThrow(op, packageName);
        }
        // -2: denied by the app op
        return mode == AppOpsManager.MODE_ALLOWED ? PackageManager.PERMISSION_GRANTED : -2;
    }

    /**
     * Reads consecutive non-packed entries of one repeated int field, with the first value
     * starting at position. After each value the next tag is peeked, and the loop stops at a
     * different tag. The peeked position is kept only on a match, so the returned position points
     * at that differing tag for the caller to parse.
     */
    public static int readRepeatedField(
            int tag, byte[] data, int position, int limit, Internal.ProtobufList<?> list, Registers helper) {
        IntArrayList output = (IntArrayList) list;
        position = readVarint32(data, position, helper);
        output.addInt(output.size, helper.a);
        while (position < limit) {
            int nextPosition = readVarint32(data, position, helper);
            if (tag != helper.a) {
                break;
            }
            position = readVarint32(data, nextPosition, helper);
            output.addInt(output.size, helper.a);
        }
        return position;
    }

    /**
     * Reads a packed repeated int field: a varint byte length, then varints until that many bytes
     * are consumed; for example, length 3 with bytes 01 AC 02 gives 1 and 300 and ends exactly at
     * the limit. A value that runs past the end leaves position beyond endPosition, which is
     * reported as a truncated message.
     */
    public static int readPackedArray(
            byte[] data, int position, Internal.ProtobufList<?> list, Registers helper) throws InvalidProtocolBufferException {
        IntArrayList output = (IntArrayList) list;
        position = readVarint32(data, position, helper);
        final int endPosition = position + helper.a;
        while (position < endPosition) {
            position = readVarint32(data, position, helper);
            output.addInt(output.size, helper.a);
        }
        if (position != endPosition) {
            throw InvalidProtocolBufferException.truncatedMessage();
        }
        return position;
    }

    /**
     * Falls back to the name wrapped in backticks. If neither form is a column,
     * getColumnIndexOrThrow throws IllegalArgumentException.
     */
    public static int columnIndexOf(Cursor c, String name) {
        final int index = c.getColumnIndex(name);
        if (index >= 0) {
            return index;
        }
        return c.getColumnIndexOrThrow("`" + name + "`");
    }

    /**
     * Fills an empty editor hint from the nearest ancestor implementing WithHint, stopping at the
     * first parent that is not a View. An existing hint or a null connection leaves everything
     * unchanged.
     */
    public static InputConnection attachHintFromParent(InputConnection connection, EditorInfo editorInfo, View view) {
        if (connection == null || editorInfo.hintText != null) {
            return connection;
        }
        ViewParent viewParent = view.getParent();
        while (viewParent instanceof View) {
            if (viewParent instanceof WithHint) {
                editorInfo.hintText = ((WithHint) viewParent).getHint();
                return connection;
            }
            viewParent = viewParent.getParent();
        }
        return connection;
    }

    /**
     * Skips one field whose tag has already been read and returns the offset just after it. The
     * wire type is tag & 7 and the field number is tag >>> 3; for example, tag 0x0A is field 1,
     * length-delimited.
     */
    public static int skipField(int tag, byte[] data, int offset, int endOffset, Registers helper)
            throws InvalidProtocolBufferException {

        if (tag >>> 3 == 0) // 0 is a restricted tag.
        {
            throw InvalidProtocolBufferException.invalidTag();
        }
        int pos;
        switch (tag & 0x7) {
            case 0: // varint
                return readVarint64(data, offset, helper);
            case 1: // fixed64
                return offset + 8;
            case 2: // length-delimited
                pos = readVarint32(data, offset, helper);
                return pos + helper.a;
            case 3: // start group
                pos = offset;
                // The matching end tag keeps the field number and sets wire type 4; for example,
                // start tag 0x0B gives 0x0C. Nested groups are consumed by the recursive call.
                final int endtag = ((tag & ~0x7) | 4);
                int innerTag = 0;
                while (pos < endOffset) {
                    pos = readVarint32(data, pos, helper);
                    innerTag = helper.a;
                    if (innerTag == endtag) {
                        break;
                    }
                    // Not the end group tag, keep scanning...
                    pos = skipField(innerTag, data, pos, endOffset, helper);
                }
                // Running out of input before the end tag, or moving past endOffset, is a parse
                // failure.
                if (pos > endOffset || innerTag != endtag) {
                    throw InvalidProtocolBufferException.parseFailure();
                }
                return pos;
            case 4: // end group
                throw InvalidProtocolBufferException.invalidTag();
            case 5: // fixed32
                return offset + 4;
            default:
                throw InvalidProtocolBufferException.invalidTag();
        }
    }

    /**
     * Works like skipField, but stores the field in unknownFields under its tag. Groups are
     * collected recursively into their own UnknownFieldSetLite.
     */
    public static int readUnknownField(
            int tag,
            byte[] data,
            int offset,
            int endOffset,
            UnknownFieldSetLite unknownFields,
            Registers helper)
            throws InvalidProtocolBufferException {
        int pos, size;
        if (tag >>> 3 == 0) // 0 is a restricted tag.
        {
            throw InvalidProtocolBufferException.invalidTag();
        }
        switch (tag & 0x7) {
            case 0: // varint
                pos = readVarint64(data, offset, helper);
                unknownFields.storeField(tag, helper.b);
                return pos;
            case 1: // fixed64
                unknownFields.storeField(tag, readFixed64(data, offset));
                return offset + 8;
            case 2: // length-delimited
                pos = readVarint32(data, offset, helper);
                size = helper.a;
                unknownFields.storeField(tag,
                        size == 0 ? ByteString.EMPTY : ByteString.copyFrom(data, pos, size));
                return pos + size;
            case 3: // start group
                UnknownFieldSetLite subFields = UnknownFieldSetLite.newInstance();
                final int endtag = ((tag & ~0x7) | 4);

                pos = offset;
                int innerTag = 0;
                while (pos < endOffset) {
                    pos = readVarint32(data, pos, helper);
                    innerTag = helper.a;
                    if (innerTag == endtag) {
                        break;
                    }
                    // Not the end group tag, keep reading...
                    pos = readUnknownField(innerTag, data, pos, endOffset, subFields, helper);
                }
                if (pos > endOffset || innerTag != endtag) {
                    throw InvalidProtocolBufferException.parseFailure();
                }
                unknownFields.storeField(tag, subFields);
                return pos;
            case 4: // end group
                throw InvalidProtocolBufferException.invalidTag();
            case 5: // fixed32
                unknownFields.storeField(tag, readFixed32(data, offset));
                return offset + 4;
            default:
                throw InvalidProtocolBufferException.invalidTag();
        }
    }

    /**
     * Read a raw Varint from the stream, slow path.
     */
    public static int readVarint32Slow(final int firstByte, byte[] data, int offset,
                                       Registers helper) {
        // Adds seven bits per byte, least significant group first, and a byte with the high bit
        // clear ends the value. For example, AC 02 gives 0x2C | 2 << 7 = 300.
        int result = firstByte & 0x7f;
        int position = offset;
        byte b = data[position++];
        if (b >= 0) {
            helper.a = result | b << 7;
            return position;
        }
        result |= (b & 0x7f) << 7;
        b = data[position++];
        if (b >= 0) {
            helper.a = result | b << 14;
            return position;
        }
        result |= (b & 0x7f) << 14;
        b = data[position++];
        if (b >= 0) {
            helper.a = result | b << 21;
            return position;
        }
        result |= (b & 0x7f) << 21;
        b = data[position++];
        if (b >= 0) {
            helper.a = result | b << 28;
            return position;
        }
        result |= (b & 0x7f) << 28;
        // the remaining bytes of a longer varint do not fit and are skipped
        while (data[position++] < 0) {
        }
        helper.a = result;
        return position;
    }

    /**
     * A one-byte varint (0 to 127) is non-negative as a signed byte and is returned directly.
     * Longer ones go to the slow path with position already past the first byte.
     */
    public static int readVarint32(byte[] data, int offset, Registers helper) {
        int position = offset;
        int assignmentHack = data[position++];
        final int firstByte = assignmentHack;
        if (firstByte >= 0) {
            helper.a = firstByte;
            return position;
        }
        return readVarint32Slow(firstByte, data, position, helper);
    }

    /**
     * Uses the same scheme at 64 bits, adding seven bits per byte until a byte with the high bit
     * clear, and leaves the result in helper.b.
     */
    public static int readVarint64(byte[] data, int offset, Registers helper) {
        int position = offset;
        long firstByte = data[position++];
        if (firstByte >= 0) {
            helper.b = firstByte;
            return position;
        }
        byte b = data[position++];
        long result = firstByte & 0x7fL | (long) (b & 0x7f) << 7;
        int shift = 7;
        while (b < 0) {
            b = data[position++];
            shift += 7;
            result |= (long) (b & 0x7f) << shift;
        }
        helper.b = result;
        return position;
    }

    /**
     * Little-endian: the first byte is the least significant. Masking with 0xff stops a negative
     * byte such as 0x80 from sign-extending to 0xFFFFFF80.
     */
    public static int readFixed32(byte[] data, int offset) {
        return (data[offset] & 0xff)
                | ((data[offset + 1] & 0xff) << 8)
                | ((data[offset + 2] & 0xff) << 16)
                | ((data[offset + 3] & 0xff) << 24);
    }

    /**
     * Decodes a length-prefixed string without validating UTF-8, so malformed sequences become
     * replacement characters, unlike readUtf8StringField, which throws.
     */
    public static int readStringField(byte[] data, int offset, Registers helper) {
        int pos = readVarint32(data, offset, helper);
        final int size = helper.a;
        if (size == 0) {
            helper.c = "";
            return pos;
        } else {
            helper.c = new String(data, pos, size, StandardCharsets.UTF_8);
            pos += size;
            return pos;
        }
    }

    public static int readUtf8StringField(byte[] input, int offset,
                                          Registers helper) throws InvalidProtocolBufferException {
        final int position = readVarint32(input, offset, helper);
        final int size = helper.a;
        if (size == 0) {
            helper.c = "";
            return position;
        }

        int end = position + size;
        if (Utf8.isValidUtf8(input, position, end)) {
            helper.c = new String(input, position, size, StandardCharsets.UTF_8);
            return end;
        } else {
            throw InvalidProtocolBufferException.invalidUtf8();
        }
    }

    /**
     * Little-endian like readFixed32, with long masks so the upper bytes can shift past bit 31.
     */
    public static long readFixed64(byte[] data, int offset) {
        return (data[offset] & 0xffl)
                | ((data[offset + 1] & 0xffl) << 8)
                | ((data[offset + 2] & 0xffl) << 16)
                | ((data[offset + 3] & 0xffl) << 24)
                | ((data[offset + 4] & 0xffl) << 32)
                | ((data[offset + 5] & 0xffl) << 40)
                | ((data[offset + 6] & 0xffl) << 48)
                | ((data[offset + 7] & 0xffl) << 56);
    }

    /**
     * Copies the length-prefixed bytes into a ByteString left in helper.c, and an empty field
     * gives ByteString.EMPTY.
     */
    public static int readBytesField(
            byte[] data, int offset, Registers helper) {
        int pos = readVarint32(data, offset, helper);
        final int size = helper.a;
        if (size == 0) {
            helper.c = ByteString.EMPTY;
            return pos;
        } else {
            helper.c = ByteString.copyFrom(data, pos, size);
            pos += size;
            return pos;
        }
    }

}
