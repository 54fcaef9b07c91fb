/*
 * Parses one received Bluetooth packet by its leading type byte and updates the crypto session,
 * authentication flag and action queue held by the manager. A 16 packet carries a message header
 * (length and CRC) and is answered with an encrypted 17 acknowledgement. Once the session buffer
 * size equals the length from 16, an 18 packet decodes the text reply, passes it to callbacks and
 * completes the head action; 2 finishes authentication, while 17 and 19 are decrypted and logged.
 * Results reach the creator through the two Ref holders, and a trailing main-thread block,
 * launched even when a branch threw an Exception, clears the busy flag, writes any response,
 * starts the next action and advances the operation queue.
 */
package bluetooth

import app.common.bytesToInt
import app.common.intToBytes
import app.common.joinHex
import app.common.startsWithByte
import app.common.toHex
import app.common.toHexString
import app.login.updateLastResponseByAddress
import cz.drariren.wddriver.managers.bluetooth.BluetoothCryptoManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref
import javax.crypto.spec.IvParameterSpec
import java.nio.ByteBuffer
import kotlinx.coroutines.Dispatchers
import timber.log.Timber

/**
 * Wraps one incoming packet and the two Ref holders it shares with its creator; parse only assigns
 * them, and the trailing block acts on whatever they hold at that time, including values set
 * before parse was called.
 */
internal class IncomingDataParser(
    private val scope: CoroutineScope,
    private val data: ByteArray,
    private val manager: BluetoothCryptoManager,
    private val actionRef: Ref.ObjectRef<BluetoothCryptoManager.Action?>,
    private val responseRef: Ref.ObjectRef<ByteArray?>,
) {
    /**
     * The when has no else branch, so a packet with any other leading byte changes no session
     * state but still gets the trailing block.
     */
    fun parse() {
        try {
            when {
                data.startsWithByte(2) -> {
                    try {
                        // A RuntimeException here leaves the session reset and unauthenticated;
                        // the launch below then recomputes the flag, overriding the assignment
                        // made in the catch.
                        manager.session.handleAuthResponse(data)
                    } catch (exception: RuntimeException) {
                        if (Timber.treeCount() > 0) {
                            Timber.e(exception, "Error decrypting auth response")
                        }
                        manager.isAuthenticated = false
                        manager.session.reset()
                    }

                    scope.launch(Dispatchers.Main) {
                        val session = manager.session
                        // Authentication is decided only by both nonces being present, whichever
                        // path the handling above took.
                        manager.isAuthenticated = session.remoteNonce != null && session.localNonce != null

                        if (manager.isAuthenticated) {
                            // Only peeks the head action; it stays queued until a completed 18
                            // reply polls it, and the trailing block starts it.
                            actionRef.element = manager.actionQueue.peek()
                        }
                    }
                }
                data.startsWithByte(17) -> {
                    val session = manager.session
                    val type = data[0]
                    if (type != 17.toByte()) {
                        throw RuntimeException("Unsupported message type")
                    }
                    // The receive counter is advanced before decryption, so it also counts 17
                    // packets that fail to decrypt; the ack built in branch 16 reuses this
                    // counter.
                    session.rxCounter++
                    // Layout: type (1 byte), message counter (3 bytes), encrypted payload
                    val imsg = data.drop(1).take(3).toByteArray()
                    val payload = data.drop(4).toByteArray()
                    val key = session.key
                    // IV is ivPrefix(1), the three counter bytes from the packet, then one zero
                    // byte; prefix 1 is also used for acks sent from branch 16, while incoming 16
                    // and 19 packets use 0 and 3.
                    val iv = session.ivPrefix(1) + imsg + 0.toByte()
                    val decrypted = CryptoSession.decrypt(payload, key, IvParameterSpec(iv))
                    // The plaintext is read as 12 random bytes from the start and a 4-byte return
                    // code from the end; with a 16-byte plaintext the two do not overlap.
                    val rnd = decrypted.take(12).joinHex()
                    val ret = decrypted.takeLast(4)
                    if (Timber.treeCount() > 0) {
                        Timber.d(
                            "PACKET_REQUEST_RESPONSE - RAW: " + data.toHexString() + ", DECRYPTED: " +
                                (byteArrayOf(type) + imsg + decrypted).toHexString()
                        )
                    }
                    if (Timber.treeCount() > 0) {
                        Timber.d(
                            "PACKET_REQUEST_RESPONSE - PARSED: type=" + type.toHex() + ", imsg=" + imsg.toHexString() +
                                ", expected_imsg=" + session.rxCounter + ", RND=" + rnd + ", RET=" + ret.joinHex()
                        )
                    }
                    ByteBuffer.wrap(ret.toByteArray()).int
                }
                data.startsWithByte(16) -> {
                    val session = manager.session
                    val type = data[0]
                    if (type != 16.toByte()) {
                        throw RuntimeException("Unsupported message type")
                    }
                    val imsg = data.drop(1).take(3)
                    val payload = data.drop(4).toByteArray()
                    val key = session.key
                    // Incoming requests use IV prefix 0; unlike branch 17, the receive counter is
                    // not advanced here.
                    val iv = session.ivPrefix(0) + imsg + byteArrayOf(0)
                    val decrypted = CryptoSession.decrypt(payload, key, IvParameterSpec(iv))
                    // Plaintext header: bytes 0-1 message type, 2-3 message length, 4-7 CRC-32;
                    // the length becomes the target that branch 18 compares the buffer size with.
                    val msgType = decrypted.take(2)
                    val msgLen = decrypted.drop(2).take(2)
                    session.expectedLength = msgLen.toByteArray().bytesToInt()
                    val crcBytes = decrypted.drop(4).take(4).toByteArray()
                    // Left-pad the CRC to 8 bytes so it can be read as a Long
                    val padding = List(8 - crcBytes.size) { 0.toByte() }
                    // take(4) yields at most four bytes, so the padding is four to eight zeros and
                    // never negative; e.g. CRC bytes FF FF FF FF become the Long 4294967295, not
                    // -1, because the top bytes stay zero, and a short plaintext gives a partial
                    // or zero CRC instead of an exception.
                    session.crc32 = ByteBuffer.wrap(padding.toByteArray() + crcBytes).long
                    if (Timber.treeCount() > 0) {
                        Timber.d(
                            "PACKET_RX_REQUEST - RAW: " + data.toHexString() + ", DECRYPTED: " +
                                (byteArrayOf(type) + imsg + decrypted).toHexString()
                        )
                    }
                    if (Timber.treeCount() > 0) {
                        Timber.d(
                            "PACKET_RX_REQUEST - PARSED: type=" + type.toHex() + ", imsg=" + imsg.joinHex() +
                                ", rx_imsg=" + session.rxCounter + ", msgType=" + msgType.joinHex() +
                                ", msgLen=" + msgLen.joinHex() + ", msgCRC32=" +
                                session.crc32.toULong().toString(16).padStart(8, '0')
                        )
                    }
                    byteArrayOf(type) + imsg + decrypted

                    // Acknowledge the request
                    val imsgBytes = session.rxCounter.intToBytes()
                    // The ack plaintext is 12 random bytes and four zero bytes, matching the
                    // RND/RET layout branch 17 parses, so it carries a zero return code.
                    val ackPayload = CryptoSession.random.nextBytes(12) + byteArrayOf(0, 0, 0, 0)
                    // ackPlain exists only for the log line; the sent packet encrypts ackPayload
                    // alone and prepends the type and counter in clear.
                    val ackPlain = byteArrayOf(17) + imsgBytes + ackPayload
                    if (Timber.treeCount() > 0) {
                        Timber.d("RQ ACK PACKET PLAIN " + ackPlain.toHexString())
                    }
                    // The ack's counter comes from session.rxCounter, not from the counter in this
                    // request, and is used both inside the IV and as the clear header.
                    val ackIv = session.ivPrefix(1) + imsgBytes + byteArrayOf(0)
                    val ack = byteArrayOf(17) + imsgBytes +
                        CryptoSession.encrypt(ackPayload, session.key, IvParameterSpec(ackIv))
                    if (Timber.treeCount() > 0) {
                        Timber.d("RQ ACK PACKET ENCRYPTED " + ack.toHexString() + ", iv=" + ackIv.toHexString())
                    }
                    // Queued on the main dispatcher before the trailing block, so responseRef
                    // holds the ack by the time that block writes it.
                    scope.launch(Dispatchers.Main) {
                        responseRef.element = ack
                    }
                }
                data.startsWithByte(18) -> {
                    try {
                        val session = manager.session
                        // Only the second element of the pair, the ack to send, is used; this
                        // branch itself only reads and clears the session buffer.
                        val ackPacket = session.decryptPacket(data).second

                        // The whole message has been received
                        if (session.buffer.size == session.expectedLength) {
                            // The reply is decoded as UTF-8 and the session's buffer, chunk map
                            // and CRC are cleared before the launch, so later packets start a new
                            // message.
                            val response = String(session.buffer.toByteArray(), Charsets.UTF_8)
                            session.crc32 = 0L
                            session.buffer = ArrayList()
                            session.chunks = HashMap()
                            // After a completed message the length is -1, which no buffer size
                            // matches, so nothing completes again until a new 16 header sets a
                            // length.
                            manager.session.expectedLength = -1

                            scope.launch(Dispatchers.Main) {
                                // The address falls back to an empty string for onUnitResponse,
                                // but the database update and the login and logout callbacks are
                                // skipped when there is no device.
                                val address = manager.gatt?.device?.address ?: ""
                                if (Timber.treeCount() > 0) {
                                    Timber.d("Characteristic response: " + response)
                                }
                                manager.callback?.onUnitResponse(address, response)

                                manager.gatt?.device?.address?.let { deviceAddress ->
                                    // The unit's record is written off the main thread (Room refuses it there).
                                    scope.launch(Dispatchers.IO) { manager.devicesManager.updateLastResponseByAddress(deviceAddress, response) }
                                }

                                // Takes the first CRLF-framed ret line; e.g. "ok\r\nret:-3\r\n"
                                // gives -3, while a missing line or a number too large for Int
                                // gives null, which the callbacks below report as -99; only
                                // exactly 0 counts as success.
                                val ret = Regex("\\r\\nret:(-\\d+|\\d+)\\r\\n").find(response)
                                    ?.groupValues?.lastOrNull()?.toIntOrNull()

                                val queue = manager.actionQueue
                                // The outcome is matched against the action still at the head of
                                // the queue, before it is polled below.
                                when (queue.peek()) {
                                    BluetoothCryptoManager.Action.LOGIN_DRIVER -> {
                                        manager.gatt?.device?.address?.let { deviceAddress ->
                                            if (ret != null && ret == 0) {
                                                manager.callback?.onDriverLoggedIn(deviceAddress)
                                            } else {
                                                manager.callback?.onDriverLoginFailed(ret ?: -99, deviceAddress)
                                            }
                                        }
                                    }
                                    BluetoothCryptoManager.Action.LOGIN_PASSENGER -> {
                                        manager.gatt?.device?.address?.let { deviceAddress ->
                                            if (ret != null && ret == 0) {
                                                manager.callback?.onPassengerLoggedIn(deviceAddress)
                                            } else {
                                                manager.callback?.onPassengerLoginFailed(ret ?: -99, deviceAddress)
                                            }
                                        }
                                    }
                                    BluetoothCryptoManager.Action.LOGOUT -> {
                                        manager.gatt?.device?.address?.let { deviceAddress ->
                                            if (ret != null && ret == 0) {
                                                manager.callback?.onUserLoggedOut(manager.gatt?.device?.address ?: "")
                                            } else {
                                                manager.callback?.onUserLogoutFailed(ret ?: -99, deviceAddress)
                                            }
                                        }
                                    }
                                    else -> {

                                    }
                                }

                                // The ack is handed to responseRef only on this completion path;
                                // the trailing block, queued after this launch, writes it.
                                responseRef.element = ackPacket

                                // The current action is completed
                                if (!queue.isEmpty()) {
                                    // Removing the head marks the current action done; the test
                                    // counter is bumped only when such an action existed.
                                    queue.poll()
                                    // A test success is counted per completed action and published
                                    // to testStatsBus only when testStats is present.
                                    if (manager.isTestRunning) {
                                        val testStats = manager.testStats
                                        if (testStats != null) {
                                            testStats.successCount++
                                            manager.testStatsBus.update(testStats)
                                        }
                                    }
                                }

                                // The next action is peeked, not removed; it is polled when its
                                // own reply completes.
                                if (!queue.isEmpty()) {
                                    actionRef.element = queue.peek()
                                }

                                if (Timber.treeCount() > 0) {
                                    Timber.d(
                                        "ActionCompleted, remainingActions=" +
                                            queue.joinToString(separator = ",", prefix = "[", postfix = "]")
                                    )
                                }
                            }
                        }
                    } catch (exception: Exception) {
                        if (Timber.treeCount() > 0) {
                            Timber.e(exception, "Failed to decrypt packet")
                        }
                        // Any failure in this branch, decryption included, disconnects; the
                        // exception stops here, so the outer catch does not log it and the
                        // trailing block still runs.
                        manager.disconnect()
                    }
                }
                data.startsWithByte(19) -> {
                    val session = manager.session
                    val type = data[0]
                    if (type != 19.toByte()) {
                        throw RuntimeException("Unsupported message type")
                    }
                    val imsg = data.drop(1).take(3).toByteArray()
                    val payload = data.drop(4).toByteArray()
                    val key = session.key
                    // Responses use IV prefix 3; the plaintext splits into 8 random bytes, a
                    // 4-byte RET_RND field and a 4-byte confirmation taken from the end, and the
                    // log compares the packet's counter with session.txCounter.
                    val iv = session.ivPrefix(3) + imsg + 0.toByte()
                    val decrypted = CryptoSession.decrypt(payload, key, IvParameterSpec(iv))
                    val rnd = decrypted.take(8).joinHex()
                    val retRnd = decrypted.drop(8).take(4).joinHex()
                    val cnf = decrypted.takeLast(4)
                    if (Timber.treeCount() > 0) {
                        Timber.d(
                            "PACKET_RESPONSE - RAW: " + data.toHexString() + ", DECRYPTED: " +
                                (byteArrayOf(type) + imsg + decrypted).toHexString()
                        )
                    }
                    if (Timber.treeCount() > 0) {
                        Timber.d(
                            "PACKET_RESPONSE - PARSED: type=" + type.toHex() + ", rx_imsg=" + imsg.toHexString() +
                                ", tx_imsg=" + session.txCounter + ", RND=" + rnd + ", RET_RND=" + retRnd +
                                ", CNF=" + cnf.joinHex()
                        )
                    }
                    ByteBuffer.wrap(cnf.toByteArray()).int
                }
            }
        } catch (exception: Exception) {
            // A truncated or corrupted 16, 17 or 19 packet is dropped; the block below still runs.
            if (Timber.treeCount() > 0) {
                Timber.e(exception, "Unreadable packet")
            }
        }

        // This block runs after every parse, even when the branch above threw before its own
        // launch, so the busy flag is cleared and queued work continues.
        scope.launch(Dispatchers.Main) {
            // Cleared for every packet, whichever branch ran or failed, before any write or action
            // below is issued.
            manager.isBusy = false

            if (manager.pendingFlush) {
                // Cleared before flush is called, so a flush that requests another one leaves the
                // flag set for the next pass.
                manager.pendingFlush = false
                manager.flush()
            }

            // A pending response is written before the next action is started.
            responseRef.element?.let {
                manager.writePacket(it)
            }

            actionRef.element?.let {
                manager.runAction(it)
            }

            // If we don't have next action - disconnect
            if (actionRef.element == null && manager.actionQueue.isEmpty() && manager.disconnectWhenIdle) {
                // Disconnects only when no action was chosen, the queue is empty and
                // disconnectWhenIdle is set; an actionRef value supplied by the creator also keeps
                // the link open.
                manager.disconnect()
            }

            // Remove the completed operation
            if (!manager.operationQueue.isEmpty()) {
                // The head of operationQueue is the operation that just finished; the next one is
                // invoked but left at the head until a later pass polls it.
                manager.operationQueue.poll()

                // Process next operation if any
                if (!manager.operationQueue.isEmpty()) {
                    manager.operationQueue.peek().invoke()
                }
            }
        }
    }
}
