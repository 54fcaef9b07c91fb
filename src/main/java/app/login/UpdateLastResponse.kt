package app.login

import androidx.lifecycle.ActivityHelpers
import app.common.TimeConstants
import app.ble.BleUnit
import timber.log.Timber

suspend fun DevicesManager.updateLastResponseByAddress(address: String, response: String?) {
    // Nothing happens when no unit is stored under this address.
    devicesStorage.getByAddress(address)?.let {
        // The label always takes the whole raw response, null included.
        it.label = response
        var advertisement: ByteArray = it.advertisement

        // if response contains adv: command response, update advertising data

        if (response != null) {
            // A response may hold several CRLF-separated lines; only the first one that parses is
            // applied.
            for (line in response.split("\r\n")) {
                // Matches "adv:0x" plus hex anywhere in the line. Text around the match stays in
                // advUpdate and makes parsing fail.
                val regex = Regex("adv:0[xX][0-9a-fA-F]+")
                if (regex.containsMatchIn(line)) {
                    if (Timber.treeCount() > 0) Timber.d("Updating advertisement data with $line")

                    // The prefix "adv:0x01" (x in either case) is removed; another first byte leaves
                    // the prefix in the text and parsing fails.
                    val advUpdate = line.replace(Regex("adv:0[xX]01"), "") // strip the command prefix, leaving the hex payload

                    try {
                        // The last two advertisement bytes are replaced with two bytes parsed from
                        // hex; e.g. "1A2B" gives 0x1A and 0x2B.
                        val baseAdvPrefix = advertisement.dropLast(2).toByteArray()
                        // Each half is parsed as a Short and narrowed to its low byte:
                        // "adv:0x010201" gives 0x02, 0x01. Extra digits land in the second half,
                        // so "2B3C" keeps 0x3C.
                        val updatedAdvSuffix =
                            byteArrayOf(advUpdate.take(2).toShort(16).toByte(), advUpdate.drop(2).toShort(16).toByte())
                        advertisement = baseAdvPrefix + updatedAdvSuffix
                        break
                    } catch (e: Exception) {
                        // A line that fails to parse is logged and the next matching line is
                        // tried.
                        if (Timber.treeCount() > 0) Timber.e("Error parsing updated advertising data")
                    }
                }
            }
        }

        it.advertisement = advertisement
        // lastSeen moves to now on every response, whether it parsed or not.
        it.lastSeen = ActivityHelpers.now(TimeConstants.zone)
        // An invalid label leaves the stored name unchanged.
        if (BleUnit.isValidLabel(response)) {
            if (it.name != response) {
                it.name = response
                // A new valid label restarts firstSeen at this response's time.
                it.firstSeen = it.lastSeen
            } else {
                it.name = response
            }
        }
        devicesStorage.save(it)
    }
}
