/*
 * Adds the app's four Flutter plugins to an engine's plugin registry in a fixed order: system,
 * platform data, AppLovin ads, then analytics. Each add sits in its own try block, so a plugin
 * whose constructor or registration throws an Exception is logged under TAG with its plugin and
 * class name, and the plugins after it are still added.
 */
package io.flutter.plugins;

import android.util.Log;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Registers the app's plugins with an engine; GeneratedPluginRegister finds it by name.
 */
public final class GeneratedPluginRegistrant {
    private static final String TAG = "GeneratedPluginRegistrant";

    /**
     * Exceptions from one plugin are caught here and not passed on, so a caller learns that a
     * plugin failed only from the error log.
     */
    public static void registerWith(FlutterEngine flutterEngine) {
        try {
            flutterEngine.getPlugins().add(new app.guru.system.GuruSystemPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin guru_system, app.guru.system.GuruSystemPlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new app.guru.guru_platform_data.GuruPlatformData());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin guru_platform_data, app.guru.guru_platform_data.GuruPlatformData", e);
        }
        try {
            flutterEngine.getPlugins().add(new flutter.guru.guru_applovin_flutter.GuruApplovinFlutterPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin guru_applovin_flutter, flutter.guru.guru_applovin_flutter.GuruApplovinFlutterPlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new guru.core.flutter.analytics.guru_analytics_flutter.GuruAnalyticsFlutterPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin guru_analytics_flutter, guru.core.flutter.analytics.guru_analytics_flutter.GuruAnalyticsFlutterPlugin", e);
        }
    }
}
