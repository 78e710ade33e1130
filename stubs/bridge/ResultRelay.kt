// Stand-in for a relay that holds the channel result a call is answered on (an invented package).
package bridge

import io.flutter.plugin.common.MethodChannel

class ResultRelay(@JvmField val result: MethodChannel.Result)
