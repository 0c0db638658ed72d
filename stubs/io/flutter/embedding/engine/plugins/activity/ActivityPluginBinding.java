// Stand-in for Flutter's ActivityPluginBinding (io.flutter.*): no Flutter engine runs here.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

public interface ActivityPluginBinding {
    Activity getActivity();
}
