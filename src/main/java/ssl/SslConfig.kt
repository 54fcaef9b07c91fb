package ssl

/** The SSL mode that AcceptAllHostnameVerifier reads; nothing sets another one. */
object SslConfig {
    @JvmField var mode = 0
}
