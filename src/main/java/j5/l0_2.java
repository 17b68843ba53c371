/*
 * Forwards its two static calls unchanged, to m0_2 and to its superclass o0_2.
 */
package j5;

import java.util.Set;

public final class l0_2 extends o0_2 {

    public static Set a(Object element) {
        return m0_2.a(element);
    }

    public static Set d(Set set, Iterable iterable) {
        return o0_2.d(set, iterable);
    }
}
