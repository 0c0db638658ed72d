// Stand-in for PubMatic OpenWrap (an ad service, not reachable here): it keeps what it is given.
package com.pubmatic.sdk.common.models;

import java.net.URL;

/** The app as ad requests describe it. */
public class POBApplicationInfo {
    /** The store page is for PubMatic's servers, not reached here. */
    public void setStoreURL(URL storeURL) {
    }
}
