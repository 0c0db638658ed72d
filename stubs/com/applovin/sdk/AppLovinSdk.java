// Stand-in for AppLovin MAX (ad SDK, not served here).
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** The SDK of one app: its settings and its initialization. */
public class AppLovinSdk {
    public static final String VERSION = "12.2.0";

    private static AppLovinSdk instance;

    private final Context context;
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private AppLovinSdkInitializationConfiguration initializationConfiguration;

    private AppLovinSdk(Context context) {
        this.context = context;
    }

    /** The SDK of the app that {@code context} belongs to. */
    public static synchronized AppLovinSdk getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new AppLovinSdk(application);
        }
        return instance;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    /** The debugger is a screen of AppLovin's; there is no screen to open here. */
    public void showMediationDebugger() {
    }

    /** Initializes the SDK with {@code configuration} and tells {@code listener} on the main looper. */
    public void initialize(AppLovinSdkInitializationConfiguration configuration, SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            initializationConfiguration = configuration;
            listener.onSdkInitialized(new AppLovinSdkConfiguration());
        });
    }

    public boolean isInitialized() {
        return initializationConfiguration != null;
    }

    /** What the SDK was initialized with, or null before. */
    public AppLovinSdkInitializationConfiguration getInitializationConfiguration() {
        return initializationConfiguration;
    }

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }
}
