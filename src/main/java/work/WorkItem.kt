package work

/**
 * Work that the host runs on the main thread after the model's pending saves; [R] is the kind of
 * result the caller waits for.
 */
fun interface WorkItem<R> : Runnable
