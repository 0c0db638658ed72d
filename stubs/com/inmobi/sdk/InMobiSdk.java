// Stand-in for the InMobi SDK (an ad service, not reachable here): it keeps what it is given.
package com.inmobi.sdk;

import org.json.JSONObject;

/** InMobi's settings for the app's ad requests. */
public final class InMobiSdk {
    private static JSONObject publisherProvidedUnifiedId;

    private InMobiSdk() {
    }

    public static void setPublisherProvidedUnifiedId(JSONObject ids) {
        publisherProvidedUnifiedId = ids;
    }

    public static JSONObject getPublisherProvidedUnifiedId() {
        return publisherProvidedUnifiedId;
    }
}
