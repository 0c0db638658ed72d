// Stand-in for AppLovin MAX (an ad service, not reachable here): no network mediates its ads.
package com.applovin.sdk;

import android.content.Context;

import com.applovin.mediation.MaxSegmentCollection;

/** What the SDK is initialized with. */
public class AppLovinSdkInitializationConfiguration {
    private final MaxSegmentCollection segmentCollection;

    private AppLovinSdkInitializationConfiguration(Builder builder) {
        segmentCollection = builder.segmentCollection;
    }

    /** The key names the app's account on AppLovin's servers, which are not reached here. */
    public static Builder builder(String sdkKey, Context context) {
        return new Builder();
    }

    public MaxSegmentCollection getSegmentCollection() {
        return segmentCollection;
    }

    public static class Builder {
        private MaxSegmentCollection segmentCollection;

        private Builder() {
        }

        /** MAX is the only provider here. */
        public Builder setMediationProvider(String mediationProvider) {
            return this;
        }

        public Builder setSegmentCollection(MaxSegmentCollection segmentCollection) {
            this.segmentCollection = segmentCollection;
            return this;
        }

        public AppLovinSdkInitializationConfiguration build() {
            return new AppLovinSdkInitializationConfiguration(this);
        }
    }
}
