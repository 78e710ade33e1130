package app.replay

import java.net.URL

/** The address of the server a connection goes to. */
class ServerAddress(@JvmField val url: URL)
