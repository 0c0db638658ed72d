package guard.sdk.internal.impl.common;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** The guard's background thread: ad callbacks are checked, and their finds pushed, there in turn. */
public class ExecutorHolder {
    /** The one instance, made by GuardManager on the first ad callback. */
    public static ExecutorHolder instance;

    /**
     * One thread, so tasks run one at a time, in the order they were submitted.
     */
    public final Executor executor = Executors.newSingleThreadExecutor();
}
