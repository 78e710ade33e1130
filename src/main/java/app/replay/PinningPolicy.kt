package app.replay

import java.security.MessageDigest
import java.security.cert.Certificate
import java.security.cert.X509Certificate
import java.util.Base64
import javax.net.ssl.SSLPeerUnverifiedException

/**
 * Certificate pins by host pattern. A host with pins is trusted only when one certificate of its
 * cleaned chain has a pinned public key hash ("sha256/<base64>" or "sha1/<base64>").
 */
class PinningPolicy(private val pins: Map<String, List<String>>, @JvmField val chainCleaner: ChainCleaner? = null) {
    /** Checks the peer's chain; the chain is cleaned first when a cleaner is set. */
    fun check(hostname: String, peerCertificates: List<Certificate>) {
        check(hostname) { DrawTask(this, peerCertificates, hostname, 0).invoke() }
    }

    fun check(hostname: String, cleanedCertificates: () -> Any?) {
        val hostPins = pinsFor(hostname)
        if (hostPins.isEmpty()) return
        val chain = cleanedCertificates() as List<*>
        for (certificate in chain) {
            val key = (certificate as X509Certificate).publicKey.encoded
            for (pin in hostPins) {
                val algorithm = pin.substringBefore('/')
                val digest = MessageDigest.getInstance(if (algorithm == "sha1") "SHA-1" else "SHA-256").digest(key)
                if (pin.substringAfter('/') == Base64.getEncoder().encodeToString(digest)) return
            }
        }
        throw SSLPeerUnverifiedException("Certificate pinning failure for $hostname")
    }

    /** Pins of exact patterns and of "*.domain" patterns that match one label before the domain. */
    fun pinsFor(hostname: String): List<String> = pins.entries.filter { (pattern, _) ->
        if (pattern.startsWith("*.")) {
            val suffix = pattern.substring(1)
            hostname.endsWith(suffix) && hostname.length > suffix.length && hostname.lastIndexOf('.', hostname.length - suffix.length - 1) < 0
        } else {
            pattern == hostname
        }
    }.flatMap { it.value }
}
