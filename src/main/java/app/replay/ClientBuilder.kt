package app.replay

import java.net.ProxySelector
import javax.net.SocketFactory
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager

/**
 * The settings an [HttpClient] is built from. Times are in milliseconds; 0 means no limit. Components
 * of the transport (dispatcher, pool, authenticators, DNS and so on) are kept as given and shared
 * between the clients built from them.
 */
class ClientBuilder {
    var dispatcher: Any? = null
    var connectionPool: Any? = null
    val interceptors: MutableList<Any> = mutableListOf()
    val networkInterceptors: MutableList<Any> = mutableListOf()
    var eventListenerFactory: Any? = null
    var authenticator: Any? = null
    var followRedirects = true
    var followSslRedirects = true
    var cookieJar: Any? = null
    var dns: Any? = null
    var proxySelector: ProxySelector? = null
    var proxyAuthenticator: Any? = null
    var socketFactory: SocketFactory = SocketFactory.getDefault()
    var sslSocketFactory: SSLSocketFactory? = null
    var trustManager: X509TrustManager? = null
    var connectionSpecs: List<Any> = emptyList()
    var protocols: List<String> = listOf("http/1.1")
    var hostnameVerifier: HostnameVerifier? = null
    var certificatePinner: Any? = null
    var certificateChainCleaner: Any? = null
    var callTimeout = 0
    var connectTimeout = 10_000
    var readTimeout = 10_000
    var writeTimeout = 10_000
    var pingInterval = 0
    var retryOnConnectionFailure = true
}
