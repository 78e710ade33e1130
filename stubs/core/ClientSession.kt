// Stand-in for an SDK session (an invented package), bound to its owner and hub.
package core

class ClientSession(@JvmField val owner: Any?, @JvmField val hub: Any?)
