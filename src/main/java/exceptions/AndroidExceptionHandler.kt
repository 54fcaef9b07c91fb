/*
 * Merges a second exception into a root one. When the platform level is KITKAT or higher, or
 * cannot be read, it is attached through addSuppressed; otherwise the base handler decides.
 */
package exceptions

import android.os.Build
import handlers.BaseExceptionHandler

open class AndroidExceptionHandler : BaseExceptionHandler() {

    final override fun handleException(rootException: Throwable, suppressedException: Throwable) {
        val sdkInt = SdkHolder.sdkInt
        if (sdkInt == null || sdkInt >= Build.VERSION_CODES.KITKAT) {
            rootException.addSuppressed(suppressedException)
        } else {
            super.handleException(rootException, suppressedException)
        }
    }

    object SdkHolder {
        @JvmField
        val sdkInt: Int? = try {
            // Read by reflection so it comes out null off Android; a zero or negative level also
            // becomes null.
            Class.forName("android.os.Build\$VERSION")
                .getField("SDK_INT")
                .get(null) as? Int
        } catch (ignored: Throwable) {
            null
        }.takeIf { it != null && it > 0 }
    }
}
