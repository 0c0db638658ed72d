// Stand-in for Flutter's DartExecutor (io.flutter.*): no Dart VM runs here. The Dart side of the
// channels is played by whoever calls invokeFromDart and sets a DartSide to receive native calls.
package io.flutter.embedding.engine.dart;

import android.util.Log;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMessageCodec;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/** Runs the Dart entrypoint and carries the engine's channel messages. */
public class DartExecutor implements BinaryMessenger {
    private static final String TAG = "DartExecutor";

    /** The Dart side: receives the calls that native code invokes on any channel. */
    public interface DartSide {
        void onMethodCall(String channel, MethodCall call, MethodChannel.Result result);
    }

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new ConcurrentHashMap<>();
    private volatile DartSide dartSide;
    private boolean isApplicationRunning;

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    public void executeDartEntrypoint(DartEntrypoint dartEntrypoint) {
        if (isApplicationRunning) {
            Log.w(TAG, "Attempted to run a DartExecutor that is already running.");
            return;
        }
        isApplicationRunning = true;
    }

    public boolean isExecutingDart() {
        return isApplicationRunning;
    }

    public void setDartSide(DartSide dartSide) {
        this.dartSide = dartSide;
    }

    /**
     * A call from Dart on {@code channel}: the channel's handler answers {@code reply} once; with no
     * handler the call is not implemented, and an exception from the handler answers error "error".
     */
    public void invokeFromDart(String channel, String method, Object arguments, MethodChannel.Result reply) {
        MethodChannel.Result once = new Reply(reply);
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            once.notImplemented();
            return;
        }
        try {
            // The handler runs on the caller's thread, while Flutter calls it on the main thread.
            handler.onMethodCall(new MethodCall(method, StandardMessageCodec.transfer(arguments)), once);
        } catch (RuntimeException e) {
            Log.e(TAG, "Failed to handle method call", e);
            once.error("error", e.getMessage(), null);
        }
    }

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public void send(String channel, MethodCall call, MethodChannel.Result callback) {
        MethodCall sent = new MethodCall(call.method, StandardMessageCodec.transfer(call.arguments));
        DartSide side = dartSide;
        if (side != null) {
            // The Dart side runs on the calling thread before send returns, while Flutter answers
            // later, on the main thread.
            side.onMethodCall(channel, sent, callback == null ? null : new Reply(callback));
        } else if (callback != null) {
            callback.notImplemented();
        }
    }

    /** Passes one answer on, in the codec's types; a second answer throws, as in Flutter. */
    private static final class Reply implements MethodChannel.Result {
        private final AtomicBoolean done = new AtomicBoolean();
        private final MethodChannel.Result target;

        Reply(MethodChannel.Result target) {
            this.target = target;
        }

        private void claim() {
            if (!done.compareAndSet(false, true)) {
                throw new IllegalStateException("Reply already submitted");
            }
        }

        @Override
        public void success(Object result) {
            Object value = StandardMessageCodec.transfer(result);
            claim();
            target.success(value);
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            Object details = StandardMessageCodec.transfer(errorDetails);
            claim();
            target.error(errorCode, errorMessage, details);
        }

        @Override
        public void notImplemented() {
            claim();
            target.notImplemented();
        }
    }

    public static class DartEntrypoint {
        public final String dartEntrypointFunctionName;

        public DartEntrypoint(String dartEntrypointFunctionName) {
            this.dartEntrypointFunctionName = dartEntrypointFunctionName;
        }

        public static DartEntrypoint createDefault() {
            return new DartEntrypoint("main");
        }
    }
}
