package http

/**
 * The decoder of the encoded strings in the remote configuration. This build decodes none of
 * them: the project's rules keep those strings hidden, so [Decoder.decode] gives null and its
 * callers take the value as missing.
 */
object StringCodec {
    /**
     * Shared by all callers; Decoder keeps no state between calls.
     */
    val decoder = Decoder()

    class Decoder {
        fun decode(input: String): ByteArray? = null
    }
}
