// Stand-in for Flutter's FlutterEngineCache (io.flutter.*): no Flutter engine runs here.
package io.flutter.embedding.engine;

import java.util.HashMap;
import java.util.Map;

/** Engines kept by id, so that an activity can run on an engine built before it. */
public class FlutterEngineCache {
    private static final FlutterEngineCache instance = new FlutterEngineCache();

    private final Map<String, FlutterEngine> cachedEngines = new HashMap<>();

    public static FlutterEngineCache getInstance() {
        return instance;
    }

    public void put(String engineId, FlutterEngine engine) {
        cachedEngines.put(engineId, engine);
    }

    public FlutterEngine get(String engineId) {
        return cachedEngines.get(engineId);
    }
}
