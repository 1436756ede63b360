package host

import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * Background threads for the platform's clients (billing); made on first use.
 */
class ThreadPool {
    /**
     * A cached pool: threads are made as needed and reused while idle ones remain.
     */
    val executor: Executor by lazy { Executors.newCachedThreadPool() }
}
