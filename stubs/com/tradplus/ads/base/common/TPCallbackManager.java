// Stand-in for TradPlus (ad mediation SDK, not served here): keeps the hook that the SDK tells of each ad callback.
package com.tradplus.ads.base.common;

public class TPCallbackManager {
    private static OnCallbackPrintListener listener;

    public static void setOnCallbackPrintListener(OnCallbackPrintListener onCallbackPrintListener) {
        listener = onCallbackPrintListener;
    }

    /** The hook the SDK calls on each ad callback, or null. */
    public static OnCallbackPrintListener getOnCallbackPrintListener() {
        return listener;
    }
}
