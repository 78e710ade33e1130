// Stand-in for an SDK's holder of its HTTP client (an invented package).
package network

class ClientProvider(@JvmField var client: Any?)
