// Stand-in for an SDK client's state (an invented package): its owner and the configuration holding the hub.
package client

class ClientState(@JvmField val owner: Any?, @JvmField val config: Config) {
    class Config(@JvmField val hub: Any?)
}
