package l2;

import java.util.AbstractList;
import java.util.Arrays;

/**
 * Stands in for protobuf-lite's list of a repeated int field (IntArrayList).
 * d: the size; r(index, value) inserts an int.
 */
public final class t0_2 extends AbstractList<Integer> implements x0_2<Integer> {
    private int[] array = new int[10];
    public int d;

    public void r(int index, int value) {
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
}
