package app.collect

/** A list that cannot be changed; copyOf takes a snapshot of another list. */
class ImmutableSeq private constructor(private val items: List<Any?>) : AbstractList<Any?>() {
    override val size: Int
        get() = items.size

    override fun get(index: Int): Any? = items[index]

    companion object {
        @JvmStatic
        fun copyOf(source: Collection<Any?>): ImmutableSeq = source as? ImmutableSeq ?: ImmutableSeq(ArrayList(source))

        @JvmStatic
        fun of(): ImmutableSeq = ImmutableSeq(emptyList())
    }
}
