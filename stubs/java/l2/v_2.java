package l2;

import com.google.protobuf.ByteString;

/**
 * Stands in for protobuf-lite's ByteString under its shrunk name: c the empty one, r(bytes, offset, size) a copy;
 * hands on to ByteString.
 */
public final class v_2 {
    public static final ByteString c = ByteString.EMPTY;

    public static ByteString r(byte[] bytes, int offset, int size) {
        return ByteString.copyFrom(bytes, offset, size);
    }
}
