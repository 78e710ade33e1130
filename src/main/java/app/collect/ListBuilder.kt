package app.collect

/** Collects elements and builds an [ImmutableSeq] of them. */
class ListBuilder {
    private val items = ArrayList<Any?>()

    fun add(element: Any?): ListBuilder {
        items.add(element)
        return this
    }

    fun build(): ImmutableSeq = ImmutableSeq.copyOf(items)
}
