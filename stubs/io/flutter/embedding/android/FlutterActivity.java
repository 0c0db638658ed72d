// Stand-in for Flutter's FlutterActivity (io.flutter.*): no Flutter engine or view runs here.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;

/**
 * An activity on a cached engine: its ActivityAware plugins are attached while it lives, and are
 * told when it is recreated for a configuration change.
 */
public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;

    public String getCachedEngineId() {
        // This is null unless a subclass overrides it, while Flutter reads the id from the launch
        // intent's extras.
        return null;
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String cachedEngineId = getCachedEngineId();
        flutterEngine = FlutterEngineCache.getInstance().get(cachedEngineId);
        if (flutterEngine == null) {
            throw new IllegalStateException("The requested cached FlutterEngine did not exist in the FlutterEngineCache: '"
                    + cachedEngineId + "'");
        }
        flutterEngine.getActivityControlSurface().attachToActivity(this);
    }

    @Override
    protected void onDestroy() {
        if (isChangingConfigurations()) {
            flutterEngine.getActivityControlSurface().detachFromActivityForConfigChanges();
        } else {
            flutterEngine.getActivityControlSurface().detachFromActivity();
        }
        super.onDestroy();
    }
}
