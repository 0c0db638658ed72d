package guard.sdk.internal.impl.net.callback;

/** The answer to a ConfigRequest. */
public interface ConfigCallback {
    /** The configuration arrived: `result` is a GuardConfInfo. */
    void onSuccess(Object result);

    /** No configuration: `code` is the HTTP status, or -1 when there was no answer or it could not be read. */
    void onFailure(int code, String msg);
}
