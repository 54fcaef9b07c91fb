package bluetooth

import java.security.SecureRandom
import java.util.zip.CRC32
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * The encrypted session with one unit. The cipher is AES/CTR/NoPadding: the 16-byte IV is the
 * 12-byte prefix of ivPrefix, a 3-byte message counter and 0x00, the block counter.
 *
 * Keys are those GetBleConfigCoroutine stores (hex text): deviceMComKey encrypts the messages,
 * groupKey proves the key in the auth exchange, deviceMID names the phone.
 *
 * Auth: the phone writes 0x01 + deviceMID length + deviceMID + local nonce (8) + the local nonce
 * encrypted under groupKey; the unit answers 0x02 + remote nonce (8) + the local nonce encrypted
 * under groupKey, both with the IV remote nonce + local nonce (the phone's own proof uses the local
 * nonce twice).
 */
class CryptoSession(deviceMComKey: String?, groupKey: String?, val deviceMID: String?) {

    companion object {
        const val AUTH_REQUEST: Byte = 1

        /**
         * One SecureRandom shared by all sessions; it supplies the nonces and the random ack
         * padding.
         */
        val random = Random()

        /**
         * CTR works like a stream cipher, so the output is as long as the input and no padding is
         * added. Encryption and decryption apply the same keystream.
         */
        fun decrypt(data: ByteArray, key: SecretKeySpec, iv: IvParameterSpec): ByteArray =
            Cipher.getInstance("AES/CTR/NoPadding").run {
                init(Cipher.DECRYPT_MODE, key, iv)
                doFinal(data)
            }

        fun encrypt(data: ByteArray, key: SecretKeySpec, iv: IvParameterSpec): ByteArray =
            Cipher.getInstance("AES/CTR/NoPadding").run {
                init(Cipher.ENCRYPT_MODE, key, iv)
                doFinal(data)
            }

        /**
         * Two hex digits make one key byte: 32 hex characters give a 16-byte AES-128 key, and 64
         * give AES-256.
         */
        fun keyOf(hex: String?): SecretKeySpec =
            SecretKeySpec(hex.orEmpty().chunked(2).map { it.toInt(16).toByte() }.toByteArray(), "AES")
    }

    class Random {
        private val secureRandom = SecureRandom()

        fun nextBytes(count: Int): ByteArray = ByteArray(count).also { secureRandom.nextBytes(it) }
    }

    // Read when a connection first needs them, so a session can be made while no keys are stored
    // (no one logged in).
    val key: SecretKeySpec by lazy { keyOf(deviceMComKey) }
    val groupKey: SecretKeySpec by lazy { keyOf(groupKey) }

    var localNonce: ByteArray? = null
    var remoteNonce: ByteArray? = null
    var rxCounter = 0
    var txCounter = 0
    /**
     * -1 means no length is known yet. No buffer size equals it, so no CRC is checked.
     */
    var expectedLength = -1
    /**
     * Compared with the CRC32 of the whole reassembled buffer.
     */
    var crc32 = 0L
    var buffer = ArrayList<Byte>()
    /**
     * Keyed by the chunk index, 0 to 255.
     */
    var chunks = HashMap<Int, ByteArray>()

    /**
     * Direction byte, 6 bytes of the remote nonce and 5 of the local one.
     */
    fun ivPrefix(direction: Int): ByteArray =
        byteArrayOf(direction.toByte()) + remoteNonce!!.take(6).toByteArray() + localNonce!!.take(5).toByteArray()

    fun authRequest(): ByteArray {
        // Reset comes first, so no nonce, counter or chunk from an earlier connection is reused.
        reset()
        val nonce = random.nextBytes(8)
        localNonce = nonce
        // The MID length goes into one byte, so the MID must stay under 256 bytes of UTF-8.
        val mid = deviceMID.orEmpty().toByteArray(Charsets.UTF_8)
        // 1 + 1 + MID + 8 + 8 bytes; a 10-byte MID gives 28. The IV is the nonce twice, 8 + 8 = 16
        // bytes.
        return byteArrayOf(AUTH_REQUEST, mid.size.toByte()) + mid + nonce +
            encrypt(nonce, groupKey, IvParameterSpec(nonce + nonce))
    }

    /**
     * Throws when the unit's proof does not decrypt to the local nonce (another group key).
     */
    fun handleAuthResponse(data: ByteArray) {
        // A response with no auth request before it has no nonce to check against.
        val nonce = localNonce ?: throw IllegalStateException("No auth request sent")
        // Bytes 1 to 8 are the remote nonce and 9 to 16 the proof; a packet shorter than 17 bytes
        // throws here.
        val remote = data.copyOfRange(1, 9)
        val proof = decrypt(data.copyOfRange(9, 17), groupKey, IvParameterSpec(remote + nonce))
        if (!proof.contentEquals(nonce)) {
            throw SecurityException("Auth response does not match")
        }
        // The remote nonce is kept only after the proof matched, and ivPrefix needs it.
        remoteNonce = remote
        // Both counters start again with each authenticated session.
        rxCounter = 0
        txCounter = 0
    }

    /**
     * A type 18 chunk: type, counter (3 bytes), then encrypted chunk index and data. The chunk is
     * kept by its index (a repeated chunk replaces itself) and the buffer is rebuilt in index
     * order; once it holds the expected length its CRC32 must match. Returns the index and the
     * acknowledgement packet for the chunk.
     */
    fun decryptPacket(data: ByteArray): Pair<Int, ByteArray> {
        // Bytes 1 to 3 are the message counter. It goes into the decrypt IV and is echoed in the
        // ack, so the ack answers this exact chunk.
        val imsg = data.copyOfRange(1, 4)
        // The IV is the 12-byte direction 2 prefix, the 3-byte counter and a 0 byte: 16 bytes.
        val plain = decrypt(data.copyOfRange(4, data.size), key, IvParameterSpec(ivPrefix(2) + imsg + 0.toByte()))
        // Read unsigned, so the index is 0 to 255.
        val index = plain[0].toInt() and 0xFF
        chunks[index] = plain.copyOfRange(1, plain.size)
        // Rebuilt from every chunk each time, so chunks arriving out of order still assemble in
        // index order.
        buffer = ArrayList(chunks.keys.sorted().flatMap { chunks[it]!!.toList() })
        // The CRC is checked only when the size equals expectedLength exactly.
        if (buffer.size == expectedLength) {
            val crc = CRC32().apply { update(buffer.toByteArray()) }.value
            if (crc != crc32) {
                throw SecurityException("CRC32 mismatch")
            }
        }
        // A 16-byte ack payload: 12 random bytes, then four zeros.
        val ackPayload = random.nextBytes(12) + byteArrayOf(0, 0, 0, 0)
        // Type 17 with the same counter, encrypted with the direction 1 prefix.
        val ack = byteArrayOf(17) + imsg + encrypt(ackPayload, key, IvParameterSpec(ivPrefix(1) + imsg + 0.toByte()))
        return Pair(index, ack)
    }

    /**
     * A command to the unit: 0x20, the send counter (3 bytes), then the text encrypted with the
     * direction 4 prefix.
     */
    fun encryptCommand(command: String): ByteArray {
        // Incremented before use, so the first command after auth carries 1. Only the low 24 bits
        // are sent: 0x010203 goes as 01 02 03.
        txCounter++
        val imsg = byteArrayOf((txCounter shr 16).toByte(), (txCounter shr 8).toByte(), txCounter.toByte())
        return byteArrayOf(0x20) + imsg +
            encrypt(command.toByteArray(Charsets.UTF_8), key, IvParameterSpec(ivPrefix(4) + imsg + 0.toByte()))
    }

    /**
     * The keys are kept; only the state of one connection is cleared.
     */
    fun reset() {
        localNonce = null
        remoteNonce = null
        rxCounter = 0
        txCounter = 0
        expectedLength = -1
        crc32 = 0L
        buffer = ArrayList()
        chunks = HashMap()
    }
}
