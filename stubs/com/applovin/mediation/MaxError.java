// Stand-in for the AppLovin MAX error (not served).
package com.applovin.mediation;

public interface MaxError {
    int NO_FILL = 204;

    int getCode();

    String getMessage();

    /** The error the stand-in reports for every load: no ad to serve. */
    MaxError NO_AD = new MaxError() {
        public int getCode() {
            return NO_FILL;
        }

        public String getMessage() {
            return "No Fill";
        }
    };
}
