/*
 * Base Application that, in the app's main process only, builds one Flutter engine, registers its
 * plugins explicitly and caches it under the package name. The first activity to attach a
 * GuruSystemListener installs a handler on the "guru_sdk/system" channel and then starts the Dart
 * default entrypoint. Dart then reports "first_effective_frame_rendered" over that channel, and
 * the handler passes it on to the listener. The static app reference is set only in the main
 * process.
 */
package app.guru.system

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import android.text.TextUtils
import android.util.Log
import androidx.multidex.MultiDex
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.embedding.engine.plugins.util.GeneratedPluginRegister
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.lang.ref.SoftReference
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicReference

abstract class GuruApp : Application() {

    /**
     * Built on first access. The third argument is false, so plugins are not registered
     * automatically; registerGuruSdkSystem does that.
     */
    internal val flutterEngine: FlutterEngine by lazy {
        FlutterEngine(
            applicationContext,
            null,
            false
        )
    }

    private val guruSystemChannel: MethodChannel by lazy {
        MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            "guru_sdk/system"
        )
    }

    private val pendingMethodRequest = ConcurrentLinkedQueue<MethodRequest>()
    /**
     * Set once by compareAndSet in attachedActivity and never cleared, so only the first listener
     * is kept and the Dart entrypoint starts once.
     */
    private val attachedListener = AtomicReference<GuruSystemListener?>(null)

    /**
     * Tries four sources in turn: Process.myProcessName on API 33+, the first line of
     * /proc/self/cmdline, the running process whose pid matches, and finally
     * applicationInfo.processName. Read errors are swallowed and fall through to the next source.
     */
    private fun getProcessName(context: Context): String? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return Process.myProcessName()
        }
        val processFile = File("/proc/self/cmdline")
        if (processFile.exists() && !processFile.isDirectory) {
            var br: BufferedReader? = null
            try {
                br = BufferedReader(InputStreamReader(FileInputStream(processFile)))
                val processName = br.readLine()
                if (!TextUtils.isEmpty(processName)) {
                    // cmdline ends in NUL characters, which are <= ' ' and so are trimmed along
                    // with any whitespace.
                    return processName.trim { it <= ' ' }
                }
            } catch (ex: Exception) {
                // ignore
            } finally {
                try {
                    br?.close()
                } catch (ex: Exception) {
                    // ignore
                }
            }
        }
        //use old strategy
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        if (am != null) {
            val processes = am.runningAppProcesses
            if (processes != null) {
                for (process in processes) {
                    if (process.pid == Process.myPid()) {
                        return process.processName.trim { it <= ' ' }
                    }
                }
            }
        }
        return context.applicationInfo.processName
    }

    /**
     * Every call gets success(null), and unknown methods are only acknowledged. A throw from the
     * listener becomes an error result with code "error".
     */
    private fun processMethodCall(call: MethodCall, result: MethodChannel.Result) {
        Log.d("GuruApp", "processMethodCall: ${call.method}")
        try {
            when (call.method) {
                "first_effective_frame_rendered" -> {
                    attachedListener.get()?.onFirstEffectiveFrameRendered()
                    result.success(null)
                }

                else -> result.success(null)
            }
        } catch (t: Throwable) {
            result.error("error", t.message, null)
        }
    }

    private fun registerGuruSdkSystem() {
        GeneratedPluginRegister.registerGeneratedPlugins(flutterEngine)
        FlutterEngineCache.getInstance().put(packageName, flutterEngine)
    }

    internal fun attachedActivity(listener: GuruSystemListener) {
        Log.i("GuruApp", "attachedActivity")
        if (attachedListener.compareAndSet(null, listener)) {
            guruSystemChannel.setMethodCallHandler {
                    call, result -> processMethodCall(call, result)
            }
            // The handler is set before this so it is already in place when Dart code starts
            // calling the channel.
            flutterEngine.dartExecutor.executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault())
        }
    }

    /**
     * Other processes only run super.onCreate, so they get no engine and app stays empty.
     */
    override fun onCreate() {
        // Проверяем, что приложение создается на основном процессе
        if (getProcessName(this) != packageName) {
            super.onCreate()
            return
        }
        app = SoftReference(this)
        super.onCreate()
        MultiDex.install(this)
        registerGuruSdkSystem()
    }

    companion object {
        @JvmStatic
        var app = SoftReference<GuruApp?>(null)

        @JvmStatic
        val application get() = app.get()
    }
}
