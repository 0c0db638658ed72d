// Stand-in for the MobileFuse SDK (an ad service, not reachable here): it keeps what it is given.
package com.mobilefuse.sdk;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Targeting data for MobileFuse's ad requests. */
public final class MobileFuseTargetingData {
    private static final Map<String, String> extendedUserIds = new ConcurrentHashMap<>();

    private MobileFuseTargetingData() {
    }

    public static void setExtendedUserId(String source, String id) {
        extendedUserIds.put(source, id);
    }

    public static String getExtendedUserId(String source) {
        return extendedUserIds.get(source);
    }
}
