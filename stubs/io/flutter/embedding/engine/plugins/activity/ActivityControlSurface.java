// Stand-in for Flutter's ActivityControlSurface (io.flutter.*): no Flutter engine runs here.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

/** Tells the engine's ActivityAware plugins which activity the engine runs in. */
public interface ActivityControlSurface {
    void attachToActivity(Activity activity);

    void detachFromActivity();

    void detachFromActivityForConfigChanges();
}
