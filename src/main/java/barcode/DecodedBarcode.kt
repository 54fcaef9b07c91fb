package barcode

import com.google.zxing.BarcodeFormat
import com.google.zxing.ResultMetadataType

/** The smallest shape of the scan result that TwoArgRunnable's case 6 turns into an intent. */
class DecodedBarcode(@JvmField val result: Result, @JvmField val sourceData: Source) {

    class Result(
        @JvmField val text: String,
        @JvmField val format: BarcodeFormat,
        @JvmField val rawBytes: ByteArray?,
        @JvmField val metadata: Map<ResultMetadataType, Any>?,
    )

    class Source(@JvmField val image: Image, @JvmField val imageFormat: Int, @JvmField val rotation: Int)

    class Image(@JvmField val data: ByteArray, @JvmField val width: Int, @JvmField val height: Int)
}
