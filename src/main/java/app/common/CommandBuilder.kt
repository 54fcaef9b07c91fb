/*
 * Builds a bdrvlog command line for a user and trip, with the free text escaped byte by byte. The
 * "F" and "P" flags are appended to the command word, and a missing trip ID is written as 0.
 */
package app.common

import timber.log.Timber

object CommandBuilder {

    fun buildCommand(userId: String, tripType: TripType, isManWorker: Boolean, tripID: Int?, text: String?): String {
        val manWorkerFlag = if (isManWorker) "F" else ""

        val command = StringBuilder(
            "bdrvlog" +
                    manWorkerFlag +
                    (if (tripType == TripType.PRIVATE) "P" else "") +
                    " " +
                    userId +
                    " idp=" +
                    (tripID ?: 0) +
                    " " +
                    "text=\""
        )

        // Null or blank text is sent as a single space, so the quoted argument is never empty.
        val callText = when {
            text.isNullOrBlank() -> " "
            // Over-50 text is cut to its first 50 chars; the length is counted in UTF-16 chars, not
            // bytes.
            text.length > 50 -> text.take(50)
            else -> text
        }

        val utfCallText = callText.toByteArray(Charsets.UTF_8)

        val sb = StringBuilder()
        for (byte in utfCallText) {
            // Each UTF-8 byte is widened to a Char. Only ASCII letters and digits stay literal;
            // every other byte becomes \xHH, including spaces and each byte of a multi-byte
            // character. For example, "á" is C3 A1 and is written as \xC3\xA1.
            when (val c = byte.toInt().toChar()) {
                in 'a'..'z', in 'A'..'Z', in '0'..'9' -> sb.append(c)
                else -> sb.append("\\x" + byte.toHex().uppercase())
            }
        }
        command.append(sb.toString())
        command.append('"')
        val commandString = command.toString()

        // Without a planted Timber tree, this skips building the log message.
        if (Timber.treeCount() > 0)
            Timber.d("COMMAND: $commandString")

        return commandString
    }

    enum class TripType(val typeId: Int, val isPrivate: Boolean) {
        BUSINESS(typeId = 1, isPrivate = false),
        PRIVATE(typeId = 2, isPrivate = true);

        companion object {
            /**
             * Any ID other than 1 or 2 throws NotImplementedError.
             */
            fun fromId(typeId: Int) = when (typeId) {
                BUSINESS.typeId -> BUSINESS
                PRIVATE.typeId -> PRIVATE
                else -> throw NotImplementedError("Type ID $typeId not implemented")
            }
        }
    }
}
