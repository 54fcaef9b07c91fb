/*
 * Checks the text commands that CommandBuilder writes and the byte helpers it sits beside. Each
 * case fixes the expected string exactly: the verb and its suffix, the number, idp, and the quoted
 * text with its escapes and length cut.
 */
package app.common

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test

class CommandBuilderTest {

    @Test
    fun commandCarriesFlagsUserTripAndEscapedText() {
        // A null id is written as idp=0, and the exclamation mark is hex-escaped while the letters
        // stay as they are.
        assertEquals(
            "bdrvlog 7 idp=0 text=\"Ok\\x21\"",
            CommandBuilder.buildCommand("7", CommandBuilder.TripType.BUSINESS, false, null, "Ok!")
        )
        // A private trip with the flag set gives the verb suffix FP, and the two-space text comes
        // out as a single escaped space.
        assertEquals(
            "bdrvlogFP 12 idp=5 text=\"\\x20\"",
            CommandBuilder.buildCommand("12", CommandBuilder.TripType.PRIVATE, true, 5, "  ")
        )
    }

    @Test
    fun textIsCutToFiftyCharsAndEscapedPerUtf8Byte() {
        val command = CommandBuilder.buildCommand("1", CommandBuilder.TripType.BUSINESS, false, 3, "a".repeat(60))
        // The 60 input characters are cut to 50 before escaping.
        assertEquals("bdrvlog 1 idp=3 text=\"${"a".repeat(50)}\"", command)
        val czech = CommandBuilder.buildCommand("1", CommandBuilder.TripType.BUSINESS, false, 3, "č")
        // č is two UTF-8 bytes, C4 and 8D, and each is escaped separately.
        assertEquals("bdrvlog 1 idp=3 text=\"\\xC4\\x8D\"", czech)
    }

    @Test(expected = NotImplementedError::class)
    fun tripTypeIdsOtherThanOneAndTwoAreRejected() {
        // This assertion must pass first; the test then succeeds only if fromId(3) throws
        // NotImplementedError.
        assertEquals(CommandBuilder.TripType.PRIVATE, CommandBuilder.TripType.fromId(2))
        CommandBuilder.TripType.fromId(3)
    }

    @Test
    fun byteHelpersAgreeOnHexAndBigEndian() {
        assertEquals("0AFF", byteArrayOf(0x0a, 0xff.toByte()).toHexString())
        assertEquals("0AFF", listOf<Byte>(0x0a, 0xff.toByte()).joinHex())
        // Only the low three bytes are kept: 0x10010203 gives 01 02 03, dropping 0x10.
        assertArrayEquals(byteArrayOf(0x01, 0x02, 0x03), 0x10010203.intToBytes())
        // The bytes are read big-endian, so 01 02 03 gives 0x010203.
        assertEquals(0x010203, byteArrayOf(0x01, 0x02, 0x03).bytesToInt())
        assertEquals(true, byteArrayOf(0x7e, 0x01).startsWithByte(0x7e))
    }
}
