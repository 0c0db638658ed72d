/*
 * Keeps one shared guard that derives a user id from the device id, loads a remote config, and,
 * when that config has rules, hooks a listener into the ad SDK's print callback. Each callback
 * hands the adapter, the ad info and the stored config to ParseManager.checkClass on a shared
 * background executor. The config field is written by the load callback and read later on executor
 * threads. initGuard runs the config load itself, so setTestMode must be called before it for the
 * extra test rules to be appended.
 */
package com.elrolix.guard.sdk;

import guard.sdk.internal.impl.common.DeviceInfo;
import guard.sdk.internal.impl.common.ExecutorHolder;
import guard.sdk.internal.impl.net.ConfigRequest;
import guard.sdk.internal.impl.net.callback.ConfigCallback;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.elrolix.guard.sdk.bean.GuardConfInfo;
import com.tradplus.ads.base.adapter.TPBaseAdapter;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.base.common.OnCallbackPrintListener;
import com.tradplus.ads.base.common.TPCallbackManager;

import java.lang.reflect.Method;

public class GuardManager {
    private final String TAG = GuardManager.class.getSimpleName();

    /**
     * Stays null until initGuard runs, and checkConf does nothing while it is empty.
     */
    private String UUId;

    private static GuardManager instance;
    private boolean testmode;

    private String appKey;
    private Context context;
    /**
     * Null until a config load succeeds, and replaced by each later successful load even if that
     * load has no rules.
     */
    private GuardConfInfo guardConfInfo;

    /**
     * Runs on whatever thread the ad SDK calls it from, so the class check is moved onto the
     * shared executor and the caller is not blocked.
     */
    private OnCallbackPrintListener onCallbackPrintListener = new OnCallbackPrintListener() {
        @Override
        public void onPrint(final TPBaseAdapter baseAdapter, final TPAdInfo tpAdInfo) {
            System.out.println(TAG + " onPrint");
            ExecutorHolder holder;
            // Creates the shared ExecutorHolder under its class lock, so concurrent callbacks
            // share one instance.
            synchronized (ExecutorHolder.class) {
                if (ExecutorHolder.instance == null) {
                    ExecutorHolder.instance = new ExecutorHolder();
                }
                holder = ExecutorHolder.instance;
            }
            holder.executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Reads guardConfInfo when the task runs, not when it was queued, so a config
                    // replaced in between is the one used.
                    new ParseManager().checkClass(baseAdapter, guardConfInfo, tpAdInfo);
                }
            });
        }
    };

    public void initGuard(Context context, String appKey) {
        this.context = context;
        this.appKey = appKey;
        // Double-checked creation, so every caller shares a single DeviceInfo.
        DeviceInfo deviceInfo = DeviceInfo.instance;
        if (deviceInfo == null) {
            synchronized (DeviceInfo.class) {
                deviceInfo = DeviceInfo.instance;
                if (deviceInfo == null) {
                    deviceInfo = new DeviceInfo(context);
                    DeviceInfo.instance = deviceInfo;
                }
            }
        }
        // Device id without dashes, minus its first three characters
        UUId = deviceInfo.deviceId.replace("-", "").substring(3);
        Log.i("PushSourceRequest", "UUId = " + UUId);
        checkConf();
    }

    /**
     * Lazily builds the single GuardManager on first call.
     */
    public static GuardManager getInstance() {
        if (instance == null) {
            synchronized (GuardManager.class) {
                if (instance == null) {
                    instance = new GuardManager();
                }
            }
        }
        return instance;
    }

    /**
     * Appends six rules that set only the ad source id, placing them after the server's rules. It
     * runs only when the loaded config already has rules.
     */
    private void putTestModeConf() {
        GuardConfInfo.Rule rule1 = new GuardConfInfo.Rule();
        GuardConfInfo.Rule rule2 = new GuardConfInfo.Rule();
        GuardConfInfo.Rule rule3 = new GuardConfInfo.Rule();
        GuardConfInfo.Rule rule4 = new GuardConfInfo.Rule();
        GuardConfInfo.Rule rule5 = new GuardConfInfo.Rule();
        GuardConfInfo.Rule rule6 = new GuardConfInfo.Rule();

        rule1.setAdsource_id(9);
        rule2.setAdsource_id(2);
        rule3.setAdsource_id(48);
        rule4.setAdsource_id(45);
        rule5.setAdsource_id(7);
        rule6.setAdsource_id(40);

        guardConfInfo.getRules().add(rule1);
        guardConfInfo.getRules().add(rule3);
        guardConfInfo.getRules().add(rule4);
        guardConfInfo.getRules().add(rule2);
        guardConfInfo.getRules().add(rule5);
        guardConfInfo.getRules().add(rule6);
    }

    /**
     * The invoke call passes a null receiver, so the looked-up method must be static. Any failure,
     * including a missing method, is printed and swallowed, which leaves no listener registered.
     */
    private void register() {
        try {
            // The listener hook is looked up by reflection
            Method method =
                    TPCallbackManager.class.getMethod(
                            "setOnCallbackPrintListener",
                            OnCallbackPrintListener.class
                    );
            if (method != null) {
                method.invoke(null, onCallbackPrintListener);
                Log.i(TAG, "register guard success");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void checkConf() {
        if (TextUtils.isEmpty(UUId)) return;

        ConfigRequest configRequest = new ConfigRequest();
        configRequest.load(new ConfigCallback() {
            @Override
            public void onSuccess(Object result) {
                // The result is assumed to be a GuardConfInfo, and the cast throws if it is not.
                guardConfInfo = (GuardConfInfo) result;
                if (guardConfInfo.getRules() != null && guardConfInfo.getRules().size() > 0) {
                    if (getTestMode()) putTestModeConf();
                    register();
                    Log.i(TAG, "init guard success");
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // The failure is only logged. Nothing retries here, so the guard stays
                // unregistered until checkConf is called again.
                Log.i(TAG, "init guard failed msg = " + msg + " code = " + code);
            }
        });
    }

    public String getAppKey() {
        return appKey;
    }

    public boolean getTestMode() {
        return testmode;
    }

    public String getUserUUID() {
        return UUId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    /**
     * This affects only config loads that succeed after it is set.
     */
    public void setTestMode(boolean testmode) {
        this.testmode = testmode;
    }
}
