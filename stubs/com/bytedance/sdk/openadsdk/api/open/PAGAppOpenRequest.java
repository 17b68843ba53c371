// Stand-in for Pangle's app-open ad request (not served): the stand-in answers at once, so the
// timeout is not used.
package com.bytedance.sdk.openadsdk.api.open;

public class PAGAppOpenRequest {
    public void setTimeout(int timeout) {
    }
}
