/*
 * Hex formatting of bytes, and big-endian conversion between Int values and short byte arrays.
 */
package app.common

import java.nio.ByteBuffer

fun List<Byte>.joinHex() = joinToString(separator = "", transform = ByteHexUpperTransform)

fun ByteArray.toHexString() = joinToString(separator = "", transform = ByteHexUpperMapper)

/**
 * Reads index 0, so an empty array throws.
 */
fun ByteArray.startsWithByte(byte: Byte) = byte == this[0]

/**
 * Keeps only the low three big-endian bytes: 256 gives 00 01 00, and any top byte is dropped.
 */
fun Int.intToBytes(): ByteArray = ByteBuffer.allocate(4).putInt(this).array().let { it.takeLast(3).toByteArray() }

/**
 * Masking with 0xFF stops sign extension, so -1 gives "ff" rather than "-1".
 */
fun Byte.toHex(): String = (this.toInt() and 0xFF).toString(16).padStart(2, '0')

/**
 * Left-pads with zero bytes to four before reading big-endian, so bytes 01 00 give 256.
 */
fun ByteArray.bytesToInt(): Int = (List(4 - size) { 0.toByte() }.toByteArray() + this).let(ByteBuffer::wrap).int
