// Stand-in for Flutter's FlutterJNI (io.flutter.*): no Flutter engine runs here.
package io.flutter.embedding.engine;

public class FlutterJNI {
    /** The Dart VM service's address; a release build has none, so it is null. */
    public static String getObservatoryUri() {
        return null;
    }
}
