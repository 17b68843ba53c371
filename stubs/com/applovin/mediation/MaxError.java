// Stand-in for the AppLovin MAX error (not served).
package com.applovin.mediation;

/**
 * Lacks the SDK's getCode().
 */
public interface MaxError {
    String getMessage();

    /** The error the stand-in reports for every load: no ad to serve. */
    MaxError NO_AD = new MaxError() {
        public String getMessage() {
            return "No Fill";
        }
    };
}
