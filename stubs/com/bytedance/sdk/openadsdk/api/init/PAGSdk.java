// Stand-in for Pangle (ad SDK, not served here): only its version.
package com.bytedance.sdk.openadsdk.api.init;

public class PAGSdk {
    public static String getSDKVersion() {
        return "5.5.0.3";
    }
}
