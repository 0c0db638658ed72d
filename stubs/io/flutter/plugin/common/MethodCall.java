// Stand-in for Flutter's MethodCall (io.flutter.*): no Flutter engine runs here.
package io.flutter.plugin.common;

import java.util.Map;

/** A method name with its arguments, as it crosses a channel. */
public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The value under {@code key} of a map argument, or null; arguments that are not a map throw ClassCastException. */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        if (arguments == null) {
            return null;
        }
        // Unlike Flutter's MethodCall, a JSONObject argument throws here.
        return (T) ((Map<?, ?>) arguments).get(key);
    }
}
