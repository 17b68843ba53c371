/*
 * Forwards each static call to k_2 or to its superclass l_2 and returns the result. Methods
 * sharing names with l_2 call it explicitly, so callers use one entry point.
 */
package j5;

import java.util.List;

public final class h_2 extends l_2 {

    public static void e(int[] array, int value, int start, int end) {
        k_2.e(array, value, start, end);
    }

    public static boolean g(char[] chars, char c) {
        return l_2.g(chars, c);
    }

    public static List i(Object[] array) {
        return l_2.i(array);
    }

    public static char n(char[] chars) {
        return l_2.n(chars);
    }

    public static Object o(Object[] array) {
        return l_2.o(array);
    }

    public static List p(Object[] array) {
        return l_2.p(array);
    }
}
