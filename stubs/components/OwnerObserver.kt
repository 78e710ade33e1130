// Stand-in for an AndroidX component's lifecycle observer (ComponentActivity's role).
package components

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.t_2

class OwnerObserver(@JvmField val owner: t_2, @JvmField val kind: Int) : LifecycleEventObserver {
    override fun onStateChanged(source: t_2, event: Lifecycle.Event) {
        when (kind) {
            // Kind 0: the owner's view models go once the owner is destroyed.
            0 -> if (event == Lifecycle.Event.ON_DESTROY) (owner as? ComponentOwner)?.viewModels?.clear()
            else -> throw IllegalStateException("unknown observer kind $kind")
        }
    }
}
