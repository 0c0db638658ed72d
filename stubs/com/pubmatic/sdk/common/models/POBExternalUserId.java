// Stand-in for PubMatic OpenWrap (an ad service, not reachable here): it keeps what it is given.
package com.pubmatic.sdk.common.models;

/** A user id from another identity source, for ad requests. */
public class POBExternalUserId {
    private final String id;
    private int atype;

    public POBExternalUserId(String source, String id) {
        // The source is dropped here, while PubMatic keeps it.
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public int getAtype() {
        return atype;
    }

    public void setAtype(int atype) {
        this.atype = atype;
    }
}
