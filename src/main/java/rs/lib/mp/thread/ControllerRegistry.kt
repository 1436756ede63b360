/*
 * Maps threads to their ThreadController by thread id, so code on any thread can look up its own
 * controller and deferrer. Every read and write of the map is guarded by LOCK.
 */
package rs.lib.mp.thread

object ControllerRegistry {
    lateinit var mainThreadController: ThreadController
    @JvmStatic
    val currentDeferrer: Deferrer get() = checkNotNull(currentController).getDeferrer()
    @JvmStatic
    val currentController: ThreadController?
        get() {
            return getController(Thread.currentThread())
        }


    @JvmStatic
    fun register(controller: ThreadController, thread: Thread) {
        synchronized(LOCK,  {
            // A second registration for the same thread replaces the first.
            controllers.put(thread.getId(), controller)
        })
    }

    @JvmStatic
    fun unregister(thread: Thread) {
        synchronized(LOCK, { controllers.remove(thread.getId())})
    }

    fun getControllerById(id: Long): ThreadController? {
        return synchronized(LOCK, { controllers.get(id) })
    }

    private val controllers = HashMap<Long, ThreadController>()

    fun getController(thread: Thread): ThreadController? {
        return getControllerById(thread.getId())
    }

    private val LOCK = Any()
}
