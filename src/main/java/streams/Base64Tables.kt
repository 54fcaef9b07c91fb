package streams

import okio.ByteString.Companion.encodeUtf8

/**
 * Base64 alphabets as bytes.
 */
internal object Base64Tables {
  /** Maps bytes of 6-bit values to ASCII characters used in Base64. */
  val alphabetBytes = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".encodeUtf8().toByteArray()

  /** Maps bytes of 6-bit values to ASCII characters used in Base64 for URL and filenames. */
  val alphabetBytesUrl = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".encodeUtf8().toByteArray()
}
