/*
 * Picks one mixed-radix digit plus start: i=17, cycle_length=4, cycle=3, start=1 gives 17/4=4,
 * 4%3=1, result 2.
 */
package shapes;

@SuppressWarnings("WeakerAccess")
public final class IndexMath {
    /**
     * @return
     *  `(i / cycle_length) % cycle + start`
     */
    public static int mixedRadixIndex(int i, int cycle_length, int cycle, int start) {
        return i / cycle_length % cycle + start;
    }
}
