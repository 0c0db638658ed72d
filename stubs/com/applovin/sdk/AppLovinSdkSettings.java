// Stand-in for AppLovin MAX (an ad service, not reachable here): no network mediates its ads.
package com.applovin.sdk;

/** The SDK's settings: user, mute, logging and extra parameters. */
public class AppLovinSdkSettings {
    private String userIdentifier;
    private boolean muted;
    private boolean verboseLogging;

    AppLovinSdkSettings() {
    }

    public String getUserIdentifier() {
        return userIdentifier;
    }

    public void setUserIdentifier(String userIdentifier) {
        this.userIdentifier = userIdentifier;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean isVerboseLoggingEnabled() {
        return verboseLogging;
    }

    /**
     * Only stored in this stub; the SDK itself then writes verbose logs.
     */
    public void setVerboseLogging(boolean verboseLogging) {
        this.verboseLogging = verboseLogging;
    }

    /** Extra parameters tune the SDK's own ad requests, which are not made here. */
    public void setExtraParameter(String key, String value) {
    }
}
