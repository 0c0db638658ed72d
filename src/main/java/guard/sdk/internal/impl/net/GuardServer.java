package guard.sdk.internal.impl.net;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/** The guard backend: its address (the one setting) and the HTTP client of every guard request. */
public final class GuardServer {
    /** The backend's base address, ending in "/": a placeholder host until a run or a test points it at a server. */
    public static String baseUrl = "https://guard.backend.example/";

    /**
     * One client serves all guard requests, so they share its connection pool and threads.
     */
    public static final OkHttpClient client = new OkHttpClient();

    private GuardServer() {
    }

    /** The address of `path` on the backend. */
    static HttpUrl url(String path) {
        // The path resolves against baseUrl, so without a trailing "/" the last segment of baseUrl
        // would be replaced.
        return HttpUrl.get(baseUrl).resolve(path);
    }
}
