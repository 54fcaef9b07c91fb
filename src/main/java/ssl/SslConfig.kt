package ssl

/** The SSL mode that PlatformHostnameVerifier reads; nothing sets another one. */
object SslConfig {
    /**
     * Read on every verify call. Changing it does not change the verifier's result.
     */
    @JvmField var mode = 0
}
