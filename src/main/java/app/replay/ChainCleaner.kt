package app.replay

import java.security.cert.Certificate
import java.security.cert.X509Certificate

/**
 * Rebuilds the certificate chain a server sent into signing order: from the server certificate,
 * each next certificate is the one that signed the previous, up to a trusted root or a
 * self-signed certificate. Certificates that are not part of that chain are left out.
 */
open class ChainCleaner(private val trustedRoots: List<X509Certificate> = emptyList()) {
    open fun clean(hostname: String, chain: List<Certificate>): List<Certificate> {
        if (chain.isEmpty()) return chain
        val remaining = ArrayList(chain.drop(1))
        val result = ArrayList<Certificate>()
        var current = chain[0] as X509Certificate
        result.add(current)
        while (result.size < MAX_CHAIN) {
            val root = trustedRoots.firstOrNull { signedBy(current, it) }
            if (root != null) {
                if (root != current) result.add(root)
                return result
            }
            if (current.subjectX500Principal == current.issuerX500Principal) return result
            val next = remaining.firstOrNull { signedBy(current, it as X509Certificate) } as X509Certificate? ?: return result
            remaining.remove(next)
            result.add(next)
            current = next
        }
        return result
    }

    private fun signedBy(certificate: X509Certificate, signer: X509Certificate): Boolean {
        if (certificate.issuerX500Principal != signer.subjectX500Principal) return false
        return try {
            certificate.verify(signer.publicKey)
            true
        } catch (e: Exception) {
            false
        }
    }

    private companion object {
        const val MAX_CHAIN = 9
    }
}
