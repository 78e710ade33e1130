// Stand-in for R8's helpers for unboxed enums (an enum stored as an int: 0 = null, value = ordinal + 1).
package enumsupport

object EnumOrdinals {
    /** The ordinal of an unboxed enum value; a null (0) throws as reading a null enum's ordinal would. */
    @JvmStatic
    fun ordinal(value: Int): Int {
        if (value == 0) throw NullPointerException()
        return value - 1
    }

    /** The unboxed values of an enum with [count] constants, in order. */
    @JvmStatic
    fun valuesOf(count: Int): IntArray = IntArray(count) { it + 1 }
}
