// Stand-in for Meta Audience Network's ad (not served).
package com.facebook.ads;

public interface Ad {
    void destroy();
}
