package app.replay

import java.security.cert.Certificate

/** A finished TLS handshake. The peer's certificates are read once, when first asked for. */
class TlsHandshake(@JvmField val tlsVersion: String, peerCertificates: () -> Any?) {
    private val peer by lazy(peerCertificates)

    @Suppress("UNCHECKED_CAST")
    fun certificates(): List<Certificate> = peer as List<Certificate>
}
