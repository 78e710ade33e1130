// Stand-in for an AndroidX component with a lifecycle and a view-model store (ComponentActivity's role).
package components

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.V_2
import androidx.lifecycle.t_2

open class ComponentOwner : t_2, V_2 {
    @JvmField val registry = LifecycleRegistry(this)

    /** View models by key; cleared when the component is destroyed. */
    @JvmField val viewModels = LinkedHashMap<String, Any>()

    override fun a(): Lifecycle = registry

    override fun viewModelStore(): MutableMap<String, Any> = viewModels
}
