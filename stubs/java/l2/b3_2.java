package l2;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for protobuf-lite's set of unknown fields (UnknownFieldSetLite): e() a new set,
 * b(tag, value) stores a field; tags and values keep them in the order read.
 */
public final class b3_2 {
    public final List<Integer> tags = new ArrayList<>();
    public final List<Object> values = new ArrayList<>();

    public static b3_2 e() {
        return new b3_2();
    }

    public void b(int tag, Object value) {
        tags.add(tag);
        values.add(value);
    }
}
