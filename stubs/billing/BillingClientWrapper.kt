// Stand-in for the app-events SDK's in-app purchase auto-logging (billing wrapper, product types, purchase logger).
package billing

import android.content.Context
import android.util.Log
import com.android.billingclient.api.BillingClient
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

enum class ProductType(val value: String) {
    INAPP(BillingClient.ProductType.INAPP),
    SUBS(BillingClient.ProductType.SUBS)
}

/**
 * Queries purchases through the billing client stand-in, which answers as for a user who has bought
 * nothing. The answer is kept in [purchases] (original JSON by product type) before the callback runs.
 */
class BillingClientWrapper(context: Context) {
    private val client = BillingClient.newBuilder(context).build()

    @JvmField
    val purchases: MutableMap<ProductType, List<String>> = ConcurrentHashMap()

    fun queryPurchases(type: ProductType, callback: Runnable) {
        client.queryPurchaseHistoryAsync(type.value) { result, records ->
            if (result.responseCode == 0) {
                purchases[type] = records.map { it.originalJson }
            }
            callback.run()
        }
    }
}

/** Runs when a purchase query of session [index] has been answered; kind 1 is a subscription query. */
class PurchaseQueryCallback(private val index: Int, private val kind: Int, private val context: Context) : Runnable {
    override fun run() {
        PurchaseLogger.queryFinished(index, kind, context)
    }
}

/** Keeps the finished purchase queries, in order, as (session index, kind). */
object PurchaseLogger {
    @JvmField
    val finishedQueries: MutableList<Pair<Int, Int>> = CopyOnWriteArrayList()

    fun queryFinished(index: Int, kind: Int, context: Context) {
        finishedQueries.add(index to kind)
        Log.d("PurchaseLogger", "purchase query $index (kind $kind) finished for ${context.packageName}")
    }
}
