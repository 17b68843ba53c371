package com.unity3d.scar.adapter.common;

/**
 * Every error built here reports the fixed domain "GMA", whichever code it carries.
 */
public class b_2 extends m_2 {
    @Override
    public String getDomain() {
        return "GMA";
    }

    public static b_2 g(x4.c_2 adInfo) {
        String detailsError = String.format("Missing queryInfoMetadata for ad %s", adInfo.c());
        // The formatted text is passed twice: once as the message and again as the last argument,
        // after adInfo.c() and adInfo.d().
        return new b_2(c_2.QUERY_NOT_FOUND_ERROR, detailsError, adInfo.c(), adInfo.d(), detailsError);
    }

    public static b_2 a(x4.c_2 adInfo) {
        String message = String.format("Cannot show ad that is not loaded for placement %s", adInfo.c());
        return new b_2(c_2.AD_NOT_LOADED_ERROR, message, adInfo.c(), adInfo.d(), message);
    }

    public static b_2 c(x4.c_2 adInfo, String message) {
        return new b_2(c_2.INTERNAL_LOAD_ERROR, message, adInfo.c(), adInfo.d(), message);
    }

    public static b_2 d(x4.c_2 adInfo, String message) {
        return new b_2(c_2.INTERNAL_SHOW_ERROR, message, adInfo.c(), adInfo.d(), message);
    }

    /**
     * Unlike the ad-based factories, no adInfo values are attached; the message is the only
     * argument.
     */
    public static b_2 e(String message) {
        return new b_2(c_2.INTERNAL_SIGNALS_ERROR, message, message);
    }

    public static b_2 f(String placementId, String adUnitId, String errorMessage) {
        return new b_2(c_2.NO_AD_ERROR, errorMessage, placementId, adUnitId, errorMessage);
    }

    /**
     * The message is the only argument; no extra arguments are attached.
     */
    public static b_2 b(String message) {
        return new b_2(c_2.SCAR_UNSUPPORTED, message);
    }

    /**
     * Creates an error without a message.
     *
     * @param errorCode The error code associated with the event.
     * @param arguments Optional parameters associated with the error.
     */
    public b_2(c_2 errorCode, Object... arguments) {
        // The message is always null here, so any text travels only in the arguments.
        super(errorCode, null, arguments);
    }

    /**
     * Creates an error with a message.
     *
     * @param errorCode The error code associated with the event.
     * @param message   A message associated with this error.
     * @param arguments Optional parameters associated with the error.
     */
    public b_2(c_2 errorCode, String message, Object... arguments) {
        super(errorCode, message, arguments);
    }


}
