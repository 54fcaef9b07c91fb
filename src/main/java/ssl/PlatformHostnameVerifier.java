/*
 * Turns away a null host or session, and otherwise leaves the answer to the platform's default
 * HTTPS hostname verifier.
 */
package ssl;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public final class PlatformHostnameVerifier
implements HostnameVerifier
{
	@Override
	public final boolean verify(String host, SSLSession session) {
		int mode = SslConfig.mode;
		if (host == null || session == null) {
			return false;
		}
		// The host must match the certificate of the session
		return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session);
	}
}
