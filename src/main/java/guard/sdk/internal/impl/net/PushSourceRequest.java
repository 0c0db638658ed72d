package guard.sdk.internal.impl.net;

import android.util.Log;

import com.elrolix.guard.sdk.GuardManager;
import com.google.gson.JsonObject;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Sends what a handler found in an ad to the guard backend. */
public class PushSourceRequest {
    /** The path of pushed sources on the backend. */
    public static final String PATH = "guard/source";

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    /**
     * Posts `source` with the app key, user id, ad format, network SDK version and handler, on the
     * calling thread (the guard's executor); a failure is logged.
     */
    public void send(String handler, String format, String sdkVersion, String source) {
        GuardManager guard = GuardManager.getInstance();
        JsonObject body = new JsonObject();
        body.addProperty("app_key", guard.getAppKey());
        body.addProperty("user_id", guard.getUserUUID());
        body.addProperty("format", format);
        body.addProperty("sdk_version", sdkVersion);
        body.addProperty("handler", handler);
        body.addProperty("source", source);
        Request request = new Request.Builder().url(GuardServer.url(PATH))
                .post(RequestBody.create(body.toString(), JSON)).build();
        // execute blocks, and Android forbids network calls on the main thread, so this must run
        // on a background thread.
        try (Response response = GuardServer.client.newCall(request).execute()) {
            // Any HTTP status counts as pushed; only an I/O failure is logged as failed, and
            // nothing is retried.
            Log.i("PushSourceRequest", handler + " pushed: " + response.code());
        } catch (IOException e) {
            Log.i("PushSourceRequest", handler + " push failed: " + e);
        }
    }
}
