package app.transport

import errors.ExceptionSink

/** A channel transport; its sessions and their failures are kept by [sessions]. */
class Transport(@JvmField val sessions: ExceptionSink)
