// Stand-in for a merged library marker type (an invented package): TaskDispatcher id 0 only checks for it.
package sentinel

interface Marker
