// Stand-in for a plugin's deferred success reply (an invented package): a result and the value to answer with.
package plugin

import io.flutter.plugin.common.MethodChannel

class PendingReply(val result: MethodChannel.Result?, val value: Any?)
