/*
 * Validates the range by copying it into a ByteString first.
 */
package protobuf;

import com.google.protobuf.ByteString;

/**
 * Stands in for protobuf-lite's UTF-8 check (Utf8.isValidUtf8 over a range); hands on to ByteString.isValidUtf8.
 */
public final class Utf8 {
    public static boolean isValidUtf8(byte[] bytes, int index, int limit) {
        return ByteString.copyFrom(bytes, index, limit - index).isValidUtf8();
    }
}
