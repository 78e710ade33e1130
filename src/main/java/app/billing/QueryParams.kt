package app.billing

/** What to ask the billing client for: "inapp" or "subs". */
class QueryParams(@JvmField val productType: String)
