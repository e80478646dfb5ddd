package l2;

import java.util.List;

/**
 * Stands in for protobuf-lite's list of a repeated field (Internal.ProtobufList).
 */
public interface x0_2<E> extends List<E> {
}
