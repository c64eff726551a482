/*
 * Created when the class is first loaded and never shut down here. A cached pool adds a thread
 * whenever none is idle and drops threads that stay idle for sixty seconds.
 */
package app.ads.bidding.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's background threads. Both run tasks side by side: an auction task on the executor
 * blocks while its bidders run on the pool.
 */
public class ExecutorHolder {
    public static final String TAG = "ExecutorHolder";

    public static final ExecutorService executor = Executors.newCachedThreadPool();
    public static final ExecutorService pool = Executors.newCachedThreadPool();
}
