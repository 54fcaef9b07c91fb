/*
 * Converts a BluetoothDevice to and from its parcel bytes. Each direction uses a pooled Parcel
 * that is recycled in finally, even when writing or reading fails.
 */
package converters

import android.bluetooth.BluetoothDevice
import android.os.Parcel

/**
 * Stores a BluetoothDevice as the bytes of its parcel; null stays null.
 */
class BluetoothDeviceConverter {
    companion object {
        @JvmStatic
        fun toBytes(device: BluetoothDevice?): ByteArray? {
            if (device == null) return null
            val parcel = Parcel.obtain()
            try {
                device.writeToParcel(parcel, 0)
                return parcel.marshall()
            } finally {
                parcel.recycle()
            }
        }

        @JvmStatic
        fun toDevice(bytes: ByteArray?): BluetoothDevice? {
            if (bytes == null) return null
            val parcel = Parcel.obtain()
            try {
                parcel.unmarshall(bytes, 0, bytes.size)
                // Unmarshall leaves the read position at the end, so it is rewound before the
                // device is read back.
                parcel.setDataPosition(0)
                return BluetoothDevice.CREATOR.createFromParcel(parcel)
            } finally {
                parcel.recycle()
            }
        }
    }
}
