// Stand-in for the app-events SDK's sensitive-data check: views whose text must never be read.
package privacy

import android.text.InputType
import android.view.View
import android.widget.TextView

object SensitiveViews {
    private val PASSWORD_VARIATIONS = setOf(
        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD,
        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD,
        InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
    )

    /** Password fields and fields hinted as passwords or card data. */
    @JvmStatic
    fun isSensitive(view: View): Boolean {
        if (view !is TextView) return false
        val type = view.inputType and (InputType.TYPE_MASK_CLASS or InputType.TYPE_MASK_VARIATION)
        if (type in PASSWORD_VARIATIONS) return true
        val hints = view.autofillHints ?: return false
        return hints.any { it.contains("password", true) || it.contains("creditCard", true) }
    }
}
