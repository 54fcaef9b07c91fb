/*
 * Turns one byte into its two uppercase hex digits, so 0x0A gives "0A".
 */
package app.common

object ByteHexUpperMapper : (Byte) -> CharSequence {
    override fun invoke(value: Byte) = value.toHex().uppercase()
}
