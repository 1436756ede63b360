package server

/**
 * Names a task the sky inference server has already run, by the id it gave in its
 * [ServerTaskResult]; a request with these params reads that task's mask again.
 */
class ServerTaskParams(val taskId: String)
