package guard.sdk.internal.impl.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** This install as the guard knows it. */
public class DeviceInfo {
    /** The one instance, made by GuardManager on the first initGuard. */
    public static DeviceInfo instance;

    /** A random UUID (with dashes) made once per install and kept in the app's preferences. */
    public final String deviceId;

    public DeviceInfo(Context context) {
        // The application context is used so that no activity is held.
        SharedPreferences preferences =
                context.getApplicationContext().getSharedPreferences("guard_sdk", Context.MODE_PRIVATE);
        String id = preferences.getString("device_id", null);
        // A stored id is reused, so the id lasts until the app's data is cleared.
        if (id == null) {
            id = UUID.randomUUID().toString();
            // apply writes in the background; the value is visible in memory at once.
            preferences.edit().putString("device_id", id).apply();
        }
        deviceId = id;
    }
}
