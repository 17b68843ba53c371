/*
 * Passes each static call unchanged to h0_2 or i0_2 and returns their result, so callers reach
 * both through this one class.
 */
package j5;

import java.util.Map;

public final class f0_2 extends k0_2 {

    public static Map a(Map map) {
        return h0_2.a(map);
    }

    public static Map b() {
        return h0_2.b();
    }

    public static int c(int i) {
        return h0_2.c(i);
    }

    public static Map d(i5.m_2 entry) {
        return h0_2.d(entry);
    }

    public static Map f() {
        return i0_2.f();
    }

    public static Map h(Map map, Map other) {
        return i0_2.h(map, other);
    }

    public static Map j(Iterable iterable) {
        return i0_2.j(iterable);
    }

    public static Map l(Map map) {
        return i0_2.l(map);
    }
}
