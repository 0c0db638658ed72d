/*
 * Flutter plugin whose attach and detach callbacks are empty, so registering it adds no channels
 * or state.
 */
package app.guru.system

import io.flutter.embedding.engine.plugins.FlutterPlugin

/**
 * Плагин для GuruSystem SDK.
 */
class GuruSystemPlugin : FlutterPlugin {
    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    }
}
