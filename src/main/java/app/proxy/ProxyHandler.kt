package app.proxy

import app.billing.BillingWrapper
import app.billing.QueryParams
import app.billing.handleHistoryCall
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method

/**
 * Implements a billing listener for [BillingWrapper]. Kind 2 is the purchase history listener; its
 * arguments are the query params and the callback to run once the history is in.
 */
class ProxyHandler(
    private val wrapper: BillingWrapper,
    private val handlerArgs: Array<Any?>,
    @JvmField val kind: Int,
) : InvocationHandler {
    override fun invoke(proxy: Any, method: Method, args: Array<out Any?>?): Any? =
        handleHistoryCall(proxy, method, args, wrapper.history, handlerArgs[0] as QueryParams, handlerArgs[1] as Runnable)
}
