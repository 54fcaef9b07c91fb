// Stand-in vehicle unit (test code): the BLE unit in the vehicle can't be had here. Under
// Robolectric's Bluetooth shadows it advertises its state, accepts the GATT connection, checks
// the phone's auth packet and answers it, decrypts commands (AES/CTR/NoPadding with the same keys)
// and answers them in the protocol's text form, logging a driver in and out.
package vehicleunit

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import org.robolectric.Shadows.shadowOf
import java.nio.ByteBuffer
import java.security.SecureRandom
import java.util.UUID
import java.util.zip.CRC32
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Plays a BLE vehicle unit for Robolectric tests. advertise names the shadow device, routes its
 * GATT connection to accept, and publishes a scan result that carries status and flags in its
 * manufacturer data. accept builds the service with a write and a notify characteristic, then
 * wraps the phone's callback so that each written packet goes to receive and each reply is posted
 * back to the main looper as a notification. An auth packet is accepted only if the group key
 * proves the phone's nonce; it then picks a unit nonce and resets the counter. Commands depend on
 * that step, since their IVs are built from both nonces. Each command is recorded, may change the
 * login state and republish the advertisement, and is answered with a result packet plus a
 * CRC-checked text response sent in 16-byte chunks.
 */
class StandInVehicleUnit(
    val address: String,
    val name: String,
    deviceMComKey: String,
    groupKey: String,
    private val rssi: Int = -50,
) {
    companion object {
        const val COMPANY_ID = 0xFFFF
        val SERVICE: UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e")
        val WRITE: UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e")
        val NOTIFY: UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e")
        val CCCD: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    }

    private val comKey = key(deviceMComKey)
    private val groupKey = key(groupKey)
    private val random = SecureRandom()
    private val handler = Handler(Looper.getMainLooper())

    /** Low four bits: 1 no one logged in, 2 one user logged in. */
    var status = 1
    /** Bit 0 the logged-in user drives, bit 1 private trip. */
    var flags = 0
    var loggedInUser: String? = null
    val commands = ArrayList<String>()
    var connections = 0

    private var phoneNonce = ByteArray(0)
    private var unitNonce = ByteArray(0)
    private var counter = 0

    private lateinit var adapter: BluetoothAdapter

    fun advertise(context: Context): BluetoothDevice {
        adapter = context.getSystemService(BluetoothManager::class.java)!!.adapter
        val device = adapter.getRemoteDevice(address)
        shadowOf(device).setName(name)
        shadowOf(device).setGattConnectionInterceptor { gatt -> accept(gatt) }
        publish(device)
        return device
    }

    private fun publish(device: BluetoothDevice) {
        val nameBytes = name.toByteArray()
        val data = byteArrayOf(0x01, status.toByte(), flags.toByte())
        val record = byteArrayOf((nameBytes.size + 1).toByte(), 0x09) + nameBytes +
            byteArrayOf((data.size + 3).toByte(), 0xFF.toByte(), (COMPANY_ID and 0xFF).toByte(), (COMPANY_ID shr 8).toByte()) + data
        val result = ScanResult(device, ScanRecord.parseFromBytes(record), rssi, SystemClock.elapsedRealtimeNanos())
        val scanner = shadowOf(adapter.bluetoothLeScanner)
        scanner.addScanResult(result)
        scanner.scanCallbacks.forEach { it.onScanResult(1, result) }
    }

    private fun accept(gatt: BluetoothGatt) {
        connections++
        val shadow = shadowOf(gatt)
        val service = BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY)
        val write = BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE)
        val notify = BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ)
        notify.addDescriptor(BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE))
        service.addCharacteristic(write)
        service.addCharacteristic(notify)
        shadow.addDiscoverableService(service)
        shadow.allowCharacteristicNotification(notify)
        val phone = shadow.gattCallback
        shadow.setGattCallback(object : BluetoothGattCallback() {
            override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) = phone.onConnectionStateChange(gatt, status, newState)
            override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) = phone.onServicesDiscovered(gatt, status)
            override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) = phone.onDescriptorWrite(gatt, descriptor, status)
            override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
                phone.onCharacteristicWrite(gatt, characteristic, status)
                receive(characteristic.value).forEach { packet ->
                    handler.post { phone.onCharacteristicChanged(gatt, notify, packet) }
                }
            }
        })
        handler.post { shadow.notifyConnection(address) }
        this.gatt = gatt
    }

    private var gatt: BluetoothGatt? = null

    /** The packets the unit answers one written packet with. */
    private fun receive(packet: ByteArray): List<ByteArray> = when (packet[0].toInt()) {
        0x01 -> auth(packet)
        0x20 -> command(packet)
        else -> emptyList() // acknowledgements
    }

    private fun auth(packet: ByteArray): List<ByteArray> {
        val midLength = packet[1].toInt()
        val nonce = packet.copyOfRange(2 + midLength, 10 + midLength)
        val proof = crypt(Cipher.DECRYPT_MODE, packet.copyOfRange(10 + midLength, 18 + midLength), groupKey, nonce + nonce)
        if (!proof.contentEquals(nonce)) {
            // Another group: the unit drops the connection.
            handler.post { shadowOf(gatt).notifyDisconnection(address) }
            return emptyList()
        }
        phoneNonce = nonce
        unitNonce = ByteArray(8).also { random.nextBytes(it) }
        counter = 0
        return listOf(byteArrayOf(2) + unitNonce + crypt(Cipher.ENCRYPT_MODE, nonce, groupKey, unitNonce + nonce))
    }

    private fun command(packet: ByteArray): List<ByteArray> {
        val imsg = packet.copyOfRange(1, 4)
        val text = String(crypt(Cipher.DECRYPT_MODE, packet.copyOfRange(4, packet.size), comKey, iv(4, imsg)))
        commands.add(text)
        val words = text.split(" ")
        val ret = when {
            words[0].startsWith("bdrvlogout") -> if (loggedInUser == words.getOrNull(1)) logIn(null, 1, 0) else 2
            words[0].startsWith("bdrvlog") -> logIn(words[1], 2, 1 or (if (words[0].removePrefix("bdrvlog").contains('P')) 2 else 0))
            words[0] == "bpsglog" -> logIn(words[1], 2, 0)
            words[0] == "adv" -> 0
            else -> -1
        }
        val packets = ArrayList<ByteArray>()
        packets.add(byteArrayOf(17) + imsg + crypt(Cipher.ENCRYPT_MODE, random(12) + ByteBuffer.allocate(4).putInt(ret).array(), comKey, iv(1, imsg)))
        packets.addAll(response("${words[0]}\r\nret:$ret\r\nadv:0x01%02X%02X\r\n".format(status, flags)))
        return packets
    }

    /** Sends a text message as a header (16) and chunks of 16 bytes (18). */
    fun response(text: String): List<ByteArray> {
        val bytes = text.toByteArray()
        val crc = CRC32().apply { update(bytes) }.value.toInt()
        val header = byteArrayOf(0, 1, (bytes.size shr 8).toByte(), bytes.size.toByte()) + ByteBuffer.allocate(4).putInt(crc).array()
        val packets = arrayListOf(packet(16, 0, header))
        bytes.toList().chunked(16).forEachIndexed { index, chunk ->
            packets.add(packet(18, 2, byteArrayOf(index.toByte()) + chunk.toByteArray()))
        }
        return packets
    }

    private fun packet(type: Int, direction: Int, plain: ByteArray): ByteArray {
        counter++
        val imsg = byteArrayOf((counter shr 16).toByte(), (counter shr 8).toByte(), counter.toByte())
        return byteArrayOf(type.toByte()) + imsg + crypt(Cipher.ENCRYPT_MODE, plain, comKey, iv(direction, imsg))
    }

    private fun logIn(user: String?, newStatus: Int, newFlags: Int): Int {
        loggedInUser = user
        status = newStatus
        flags = newFlags
        gatt?.device?.let { publish(it) }
        return 0
    }

    private fun iv(direction: Int, imsg: ByteArray) =
        byteArrayOf(direction.toByte()) + unitNonce.copyOf(6) + phoneNonce.copyOf(5) + imsg + 0.toByte()

    private fun random(count: Int) = ByteArray(count).also { random.nextBytes(it) }

    private fun key(hex: String) = SecretKeySpec(hex.chunked(2).map { it.toInt(16).toByte() }.toByteArray(), "AES")

    private fun crypt(mode: Int, data: ByteArray, key: SecretKeySpec, iv: ByteArray): ByteArray =
        Cipher.getInstance("AES/CTR/NoPadding").run {
            init(mode, key, IvParameterSpec(iv))
            doFinal(data)
        }
}
