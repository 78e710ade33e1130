package app.stubs

import android.util.Log

/** A channel callback that expects nothing back: a failure is only logged. */
class CallbackStub(@JvmField val kind: Int) : (Result<Unit>) -> Unit {
    override fun invoke(result: Result<Unit>) {
        result.exceptionOrNull()?.let { Log.w("CallbackStub", "Channel call failed: ${it.message}") }
    }
}
