// Stand-in for the Flutter engine's BinaryMessenger (io.flutter.*): no Flutter engine runs here.
// Messages cross as objects of the codec's types instead of encoded bytes.
package io.flutter.plugin.common;

/** Carries method calls between native code and the Dart side, one handler per channel name. */
public interface BinaryMessenger {
    /** Installs, or with null removes, the native handler of the calls Dart makes on {@code channel}. */
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Delivers a call from native code to the Dart side of {@code channel}; {@code callback} may be null. */
    void send(String channel, MethodCall call, MethodChannel.Result callback);
}
