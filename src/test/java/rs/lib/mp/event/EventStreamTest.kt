/*
 * Checks the listener contract of EventStream and ObservableValue. Each test appends strings to
 * the shared received list and compares it with the expected order of calls. The cases cover plain
 * listeners, once listeners, function references, removal, a listener added during a dispatch, and
 * the value holder firing both on assignment and on an explicit dispatch.
 */
package rs.lib.mp.event

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class EventStreamTest {
    /**
     * Filled by every listener. JUnit makes a new instance for each test, so the list starts empty
     * each time.
     */
    private val received = ArrayList<String>()

    private fun onValue(value: String) {
        received.add("ref $value")
    }

    @Test
    fun listenersAddOnceAndRemove() {
        val stream = EventStream<String>()
        val listener = EventListener<String> { received.add("listener $it") }
        stream.add(listener)
        stream.addOnce { received.add("once $it") }
        stream.add(::onValue)
        stream.dispatch("a")
        stream.remove(listener)
        stream.remove(::onValue)
        // No 'b' entry is expected: the once listener is gone after 'a', and remove(::onValue)
        // with a new reference still finds the one added earlier.
        stream.dispatch("b")
        assertEquals(listOf("listener a", "once a", "ref a"), received)
        assertFalse(stream.contains(listener))
    }

    @Test
    fun listenerChangesTakeEffectFromTheNextDispatch() {
        val stream = EventStream<String>()
        val late = EventListener<String> { received.add("late $it") }
        // Adds 'late' while 'a' is being dispatched. Only 'late b' is expected, so a listener
        // added mid-dispatch misses the current event.
        stream.add { if (it == "a") stream.add(late) }
        stream.dispatch("a")
        stream.dispatch("b")
        assertEquals(listOf("late b"), received)
    }

    @Test
    fun observableValueFiresWhenSet() {
        val value = ObservableValue("start")
        value.add { received.add(it) }
        assertEquals("start", value.value)
        value.value = "next"
        value.dispatch()
        // Two entries are expected: one from assigning the value and one from dispatch(), which
        // sends the current value again. The initial 'start' is never delivered.
        assertEquals(listOf("next", "next"), received)
    }
}
