// Stand-in for PubMatic OpenWrap (an ad service, not reachable here): it keeps what it is given.
package com.pubmatic.sdk.common;

import com.pubmatic.sdk.common.models.POBApplicationInfo;
import com.pubmatic.sdk.common.models.POBExternalUserId;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** OpenWrap's settings for the app's ad requests. */
public final class OpenWrapSDK {
    private static final List<POBExternalUserId> externalUserIds = new CopyOnWriteArrayList<>();

    private OpenWrapSDK() {
    }

    /** The app's store page is for PubMatic's servers, not reached here. */
    public static void setApplicationInfo(POBApplicationInfo applicationInfo) {
    }

    public static void addExternalUserId(POBExternalUserId userId) {
        externalUserIds.add(userId);
    }

    /** The ids that ad requests carry, oldest first. */
    public static List<POBExternalUserId> getExternalUserIds() {
        return externalUserIds;
    }
}
