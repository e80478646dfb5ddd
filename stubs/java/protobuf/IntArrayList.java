package protobuf;

import com.google.protobuf.Internal;

import java.util.AbstractList;
import java.util.Arrays;

/**
 * Stands in for protobuf-lite's list of a repeated int field (IntArrayList).
 * size: the number of ints; addInt(index, value) inserts one.
 */
public final class IntArrayList extends AbstractList<Integer> implements Internal.ProtobufList<Integer> {
    private int[] array = new int[10];
    private boolean modifiable = true;
    public int size;

    public void addInt(int index, int value) {
        if (!modifiable) {
            throw new UnsupportedOperationException();
        }
        if (size == array.length) {
            array = Arrays.copyOf(array, size * 3 / 2 + 1);
        }
        System.arraycopy(array, index, array, index + 1, size - index);
        array[index] = value;
        size++;
        modCount++;
    }

    @Override
    public Integer get(int index) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
        }
        return array[index];
    }

    @Override
    public int size() {
        return size;
    }

    @Override
    public void makeImmutable() {
        modifiable = false;
    }

    @Override
    public boolean isModifiable() {
        return modifiable;
    }

    @Override
    public IntArrayList mutableCopyWithCapacity(int capacity) {
        IntArrayList copy = new IntArrayList();
        // A capacity below size is raised to size here, where protobuf's IntArrayList throws
        // IllegalArgumentException.
        copy.array = Arrays.copyOf(array, Math.max(capacity, size));
        copy.size = size;
        return copy;
    }
}
