package l2;

import com.google.protobuf.Internal;

import java.util.AbstractList;
import java.util.Arrays;

/**
 * Stands in for protobuf-lite's list of a repeated int field (IntArrayList).
 * d: the size; r(index, value) inserts an int.
 */
public final class t0_2 extends AbstractList<Integer> implements Internal.ProtobufList<Integer> {
    private int[] array = new int[10];
    private boolean modifiable = true;
    public int d;

    public void r(int index, int value) {
        if (!modifiable) {
            throw new UnsupportedOperationException();
        }
        if (d == array.length) {
            array = Arrays.copyOf(array, d * 3 / 2 + 1);
        }
        System.arraycopy(array, index, array, index + 1, d - index);
        array[index] = value;
        d++;
        modCount++;
    }

    @Override
    public Integer get(int index) {
        if (index < 0 || index >= d) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + d);
        }
        return array[index];
    }

    @Override
    public int size() {
        return d;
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
    public t0_2 mutableCopyWithCapacity(int capacity) {
        t0_2 copy = new t0_2();
        copy.array = Arrays.copyOf(array, Math.max(capacity, d));
        copy.d = d;
        return copy;
    }
}
