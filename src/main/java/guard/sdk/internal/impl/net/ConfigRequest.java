/*
 * Fetches the guard configuration with a GET on the shared GuardServer client, passing
 * GuardManager's app key and user id as query parameters. The call is queued, so load returns at
 * once and the answer arrives later. The answer becomes a ConfigCallback call: onSuccess with a
 * parsed GuardConfInfo, or onFailure with the HTTP status or -1.
 */
package guard.sdk.internal.impl.net;

import com.elrolix.guard.sdk.GuardManager;
import com.elrolix.guard.sdk.bean.GuardConfInfo;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;

import guard.sdk.internal.impl.net.callback.ConfigCallback;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/** Fetches the guard's configuration for GuardManager's app key and user id from the backend. */
public class ConfigRequest {
    /** The configuration's path on the backend. */
    public static final String PATH = "guard/config";

    /** Sends the request and returns; `callback` is answered on OkHttp's thread. */
    public void load(final ConfigCallback callback) {
        GuardManager guard = GuardManager.getInstance();
        HttpUrl url = GuardServer.url(PATH).newBuilder()
                .addQueryParameter("app_key", guard.getAppKey())
                .addQueryParameter("user_id", guard.getUserUUID())
                .build();
        GuardServer.client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // -1 marks a request that got no HTTP answer at all, such as a refused connection
                // or a timeout.
                callback.onFailure(-1, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Try-with-resources closes the response on every path, the early return for a
                // non-2xx status included, which frees its connection.
                try (Response answer = response) {
                    if (!answer.isSuccessful()) {
                        callback.onFailure(answer.code(), answer.message());
                        return;
                    }
                    GuardConfInfo info = new Gson().fromJson(answer.body().charStream(), GuardConfInfo.class);
                    // Gson returns null for an empty body, so that case is reported as a failure
                    // rather than passed on as a configuration.
                    if (info == null) callback.onFailure(-1, "empty configuration");
                    else callback.onSuccess(info);
                } catch (JsonParseException e) {
                    callback.onFailure(-1, e.toString());
                }
            }
        });
    }
}
