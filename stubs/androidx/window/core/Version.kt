// Stand-in for AndroidX Window's Version (androidx.window.core): a major.minor.patch version that orders numerically.
package androidx.window.core

import app.replay.LazyTask
import java.math.BigInteger

class Version(@JvmField val major: Int, @JvmField val minor: Int, @JvmField val patch: Int, @JvmField val description: String = "") :
    Comparable<Version> {
    private val bigInteger by lazy { LazyTask(this, 3).invoke() as BigInteger }

    override fun compareTo(other: Version): Int = bigInteger.compareTo(other.bigInteger)

    override fun equals(other: Any?): Boolean =
        other is Version && major == other.major && minor == other.minor && patch == other.patch

    override fun hashCode(): Int = (major * 31 + minor) * 31 + patch

    /**
     * A blank but nonempty description is appended here; AndroidX Window's Version omits it.
     */
    override fun toString(): String = "$major.$minor.$patch" + if (description.isEmpty()) "" else "-$description"
}
