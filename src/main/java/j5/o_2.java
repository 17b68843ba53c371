/*
 * Forwards each static call, with arguments unchanged, to p_2, q_2, r_2, v_2 or its superclass y_2
 * and returns their result; h() returns nothing. The class adds no logic, so its behavior is
 * entirely that of the target methods.
 */
package j5;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public final class o_2 extends y_2 {

    public static List b(Object element) {
        return p_2.b(element);
    }

    public static List d() {
        return q_2.d();
    }

    public static int e(List list) {
        return q_2.e(list);
    }

    public static List f(Object... elements) {
        return q_2.f(elements);
    }

    public static List g(List list) {
        return q_2.g(list);
    }

    public static void h() {
        q_2.h();
    }

    public static int i(Iterable iterable, int i) {
        return r_2.i(iterable, i);
    }

    public static boolean k(Collection collection, Iterable iterable) {
        return v_2.k(collection, iterable);
    }

    /**
     * All nine arguments go through in the same order, and any IOException from y_2.n reaches the
     * caller, who must handle or declare it.
     */
    public static String n(Iterable iterable, CharSequence first, CharSequence second, CharSequence third, int count, CharSequence last, s5.l_2 function, int flags, Object extra) throws IOException {
        return y_2.n(iterable, first, second, third, count, last, function, flags, extra);
    }

    public static List p(Iterable iterable) {
        return y_2.p(iterable);
    }

    public static Set s(Iterable iterable) {
        return y_2.s(iterable);
    }

    public static List t(Iterable iterable, Iterable other) {
        return y_2.t(iterable, other);
    }
}
