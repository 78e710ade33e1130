/*
 * Copies a ClientBuilder's settings once, when the client is constructed, so later assignments to
 * the builder's vars do not change a built client. The dispatcher, pool, DNS and other transport
 * parts are the builder's own objects, so every client built from one builder shares them.
 */
package app.replay

/** An HTTP client's settings, fixed when it is built; the lists are copies, so the builder may change on. */
class HttpClient(builder: ClientBuilder) {
    val dispatcher = builder.dispatcher
    val connectionPool = builder.connectionPool
    /**
     * toList makes a new list, so an interceptor added to the builder after building is not seen
     * by this client.
     */
    val interceptors: List<Any> = builder.interceptors.toList()
    val networkInterceptors: List<Any> = builder.networkInterceptors.toList()
    val eventListenerFactory = builder.eventListenerFactory
    val authenticator = builder.authenticator
    val followRedirects = builder.followRedirects
    val followSslRedirects = builder.followSslRedirects
    val cookieJar = builder.cookieJar
    val dns = builder.dns
    val proxySelector = builder.proxySelector
    val proxyAuthenticator = builder.proxyAuthenticator
    val socketFactory = builder.socketFactory
    val sslSocketFactory = builder.sslSocketFactory
    val trustManager = builder.trustManager
    /**
     * connectionSpecs and protocols point to the same list objects the builder's vars held at
     * build time; only reassigning those vars on the builder leaves this client unaffected.
     */
    val connectionSpecs = builder.connectionSpecs
    val protocols = builder.protocols
    val hostnameVerifier = builder.hostnameVerifier
    val certificatePinner = builder.certificatePinner
    val certificateChainCleaner = builder.certificateChainCleaner
    val callTimeout = builder.callTimeout
    val connectTimeout = builder.connectTimeout
    val readTimeout = builder.readTimeout
    val writeTimeout = builder.writeTimeout
    val pingInterval = builder.pingInterval
    val retryOnConnectionFailure = builder.retryOnConnectionFailure
}
