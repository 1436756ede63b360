package server

/**
 * What the sky inference server says of the task that made a mask: its id, which
 * [ServerTaskParams] can name later.
 */
class ServerTaskResult(val taskId: String)
