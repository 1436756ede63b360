/*
 * Checks equality of InlineSerialDescriptor. Two descriptors built from the same serial name and
 * element name, over the same child serializer, match in both equals and hashCode. A different
 * name or a different child serializer type makes them unequal.
 */
package app.serial

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test

class InlineSerialDescriptorTest {
    /** A serializer of an inline class wrapping one value of the given serializer. */
    private class Wrapper(private val value: KSerializer<*>) : GeneratedSerializer<Any> {
        override fun childSerializers(): Array<KSerializer<*>> = arrayOf(value)
        override val descriptor get() = throw UnsupportedOperationException()
        override fun serialize(encoder: Encoder, value: Any) = throw UnsupportedOperationException()
        override fun deserialize(decoder: Decoder): Any = throw UnsupportedOperationException()
    }

    /**
     * Each descriptor gets one element that is not optional, so the comparison covers the element
     * as well as the name.
     */
    private fun descriptor(name: String, value: KSerializer<*>, element: String = "value") =
        InlineSerialDescriptor(name, Wrapper(value)).apply { addElement(element, false) }

    @Test
    fun equalOnlyWithSameNameAndElements() {
        val a = descriptor("Temperature", Float.serializer())
        assertEquals(a, descriptor("Temperature", Float.serializer()))
        assertEquals(a.hashCode(), descriptor("Temperature", Float.serializer()).hashCode())
        assertNotEquals(a, descriptor("Pressure", Float.serializer()))
        assertNotEquals(a, descriptor("Temperature", String.serializer()))
    }
}
