@file:Suppress("INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package app.serial

import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

/**
 * kotlinx.serialization's descriptor of a generated serializer, with the descriptors of its type
 * parameters readable from this package.
 */
abstract class BaseSerialDescriptor(
    name: String,
    private val generatedSerializer: GeneratedSerializer<*>,
    elementsCount: Int
) : PluginGeneratedSerialDescriptor(name, generatedSerializer, elementsCount) {
    /**
     * Lazy: the type parameter serializers are asked for on first read, not while this descriptor
     * is being built.
     */
    val typeParameterDescriptors: Array<SerialDescriptor> by lazy {
        generatedSerializer.typeParametersSerializers().map { it.descriptor }.toTypedArray()
    }
}
