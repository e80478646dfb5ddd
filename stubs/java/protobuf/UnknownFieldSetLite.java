package protobuf;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for protobuf-lite's set of unknown fields (UnknownFieldSetLite): newInstance() a new set,
 * storeField(tag, value) stores a field; tags and values keep them in the order read.
 */
public final class UnknownFieldSetLite {
    public final List<Integer> tags = new ArrayList<>();
    public final List<Object> values = new ArrayList<>();

    public static UnknownFieldSetLite newInstance() {
        return new UnknownFieldSetLite();
    }

    /**
     * Stores with no mutability check, where protobuf's set throws UnsupportedOperationException
     * once made immutable.
     */
    public void storeField(int tag, Object value) {
        tags.add(tag);
        values.add(value);
    }
}
