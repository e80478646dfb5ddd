/*
 * Small general helpers for formatting an object tag, clamping and checking ints, and null-safe
 * checks and comparison.
 */
package support.util;

public class ObjectUtils {
    /**
     * Appends the simple class name, or the part after the last dot when the simple name is empty,
     * as for anonymous classes (for example Foo$1). Then it appends '{' and the identity hash in
     * hex, with no closing brace.
     */
    public static void appendObjectTag(Object object, StringBuilder output) {
        if (object == null) {
            output.append("null");
            return;
        }
        String objName = object.getClass().getSimpleName();
        if (objName.length() <= 0) {
            String cn = object.getClass().getName();
            int i = cn.lastIndexOf('.');
            if (i > 0) {
                objName = cn.substring(i + 1);
            } else {
                objName = cn;
            }
        }
        output.append(objName);
        output.append('{').append(Integer.toHexString(System.identityHashCode(object)));
    }

    public static int clampInt(int x, int minValue, int maxValue) {
        if (x < minValue)
            return minValue;
        else if (x > maxValue)
            return maxValue;
        else
            return x;
    }

    public static int checkNonNegative(int value) {
        if (value < 0) {
            throw new IllegalArgumentException();
        }
        return value;
    }

    public static <T> T requireNonNullWithMessage(T obj, Object errorMessage) {
        if (obj == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return obj;
    }

    /**
     * Null-safe equality: two nulls are equal, and equals is only called on a non-null a.
     */
    public static boolean valuesEqual(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }
}
