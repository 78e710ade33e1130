// Stand-in for AndroidX's FragmentActivity role: a component that hosts fragments.
package registry

import components.ComponentOwner

open class ComponentHost : ComponentOwner()
