/*
 * Serial descriptor for an inline class: a BaseSerialDescriptor with one element whose isInline is
 * always true.
 */
package app.serial

import kotlinx.serialization.internal.GeneratedSerializer

class InlineSerialDescriptor(name: String, generatedSerializer: GeneratedSerializer<*>) :
    BaseSerialDescriptor(name, generatedSerializer, 1) {

    private val inlineFlag: Boolean = true

    override val isInline: Boolean get() = inlineFlag

    /**
     * Equal only to another inline descriptor with the same serial name, the same type parameter
     * descriptors and element count, and a matching serial name and kind for each element.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is InlineSerialDescriptor) return false
        if (serialName != other.serialName) return false
        if (!other.isInline) return false

        if (!typeParameterDescriptors.contentEquals(other.typeParameterDescriptors)) return false
        if (elementsCount != other.elementsCount) return false
        val count = elementsCount
        for (i in 0 until count) {
            if (getElementDescriptor(i).serialName != other.getElementDescriptor(i).serialName) return false
            if (getElementDescriptor(i).kind != other.getElementDescriptor(i).kind) return false
        }
        return true
    }

    override fun hashCode(): Int {
        // The base hash is scaled by 31, so it differs from a plain base descriptor with the same
        // hash inputs.
        return super.hashCode() * 31
    }
}
