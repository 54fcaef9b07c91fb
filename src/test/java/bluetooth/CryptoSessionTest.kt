/*
 * Builds encrypted chunks in the packet shape decryptPacket reads, using the session's own key and
 * IV prefix, then checks that chunks are reassembled by their index byte and that the finished
 * buffer is checked against the expected CRC.
 */
package bluetooth

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import java.nio.ByteBuffer
import java.util.zip.CRC32
import javax.crypto.spec.IvParameterSpec

class CryptoSessionTest {

    private val comKey = "00112233445566778899aabbccddeeff"
    private val groupKey = "0f1e2d3c4b5a69788796a5b4c3d2e1f0"

    @Test
    fun chunksAreJoinedByIndexAndCheckedByCrc() {
        val session = CryptoSession(comKey, groupKey, "phone-1").apply {
            // The nonces are set before any chunk is built, because chunk() encrypts with
            // session.key and ivPrefix.
            localNonce = ByteArray(8) { it.toByte() }
            remoteNonce = ByteArray(8) { (it + 8).toByte() }
        }
        val text = "bdrvlog\r\nret:0\r\nadv:0x010201\r\n".toByteArray()
        // Layout: byte 18, a three-byte message id with the counter in its last byte, then the
        // ciphertext of the index byte followed by the payload, under an IV made of ivPrefix(2),
        // the message id and a zero byte.
        fun chunk(counter: Int, index: Int, bytes: ByteArray): ByteArray {
            val imsg = byteArrayOf(0, 0, counter.toByte())
            return byteArrayOf(18) + imsg + CryptoSession.encrypt(byteArrayOf(index.toByte()) + bytes, session.key, IvParameterSpec(session.ivPrefix(2) + imsg + 0))
        }
        // The length and CRC are set before decrypting, so completion can be detected and
        // verified.
        session.expectedLength = text.size
        session.crc32 = CRC32().apply { update(text) }.value
        // Out of order and repeated: the buffer still follows the chunk indexes.
        session.decryptPacket(chunk(2, 1, text.copyOfRange(16, text.size)))
        session.decryptPacket(chunk(2, 1, text.copyOfRange(16, text.size)))
        // The repeated chunk adds its bytes once, leaving the 16 bytes of index 0 missing.
        assertEquals(text.size - 16, session.buffer.size)
        val ack = session.decryptPacket(chunk(1, 0, text.copyOfRange(0, 16))).second
        assertArrayEquals(text, session.buffer.toByteArray())
        // The second element of the pair returned for the completing chunk starts with 17.
        assertEquals(17.toByte(), ack[0])

        // The buffer and chunk map are reset so the whole text arrives as a single chunk.
        session.buffer = ArrayList(); session.chunks = HashMap()
        // Four zero bytes followed by four 1 bytes give the long 0x01010101, a CRC value that is
        // not this text's, so decryptPacket has to throw SecurityException.
        session.crc32 = ByteBuffer.wrap(ByteArray(4) + ByteArray(4) { 1 }).long
        try {
            session.decryptPacket(chunk(1, 0, text))
            throw AssertionError("CRC mismatch accepted")
        } catch (expected: SecurityException) {
        }
    }

}
