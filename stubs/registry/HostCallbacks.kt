// Stand-in for AndroidX's FragmentActivity.HostCallbacks: ties the fragment machinery to its host.
package registry

class HostCallbacks(@JvmField val host: ComponentHost)
