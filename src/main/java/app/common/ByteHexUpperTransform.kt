/*
 * Maps a byte to two uppercase hex digits; joinHex passes it as the per-byte transform.
 */
package app.common

object ByteHexUpperTransform: (Byte) -> CharSequence {
    override fun invoke(value: Byte) = value.toHex().uppercase()
}
