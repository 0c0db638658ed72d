// Stand-in for Flutter's PluginRegistry (io.flutter.*): no Flutter engine runs here.
package io.flutter.embedding.engine.plugins;

public interface PluginRegistry {
    /** Attaches the plugin to the engine; a second plugin of the same class is ignored. */
    void add(FlutterPlugin plugin);
}
