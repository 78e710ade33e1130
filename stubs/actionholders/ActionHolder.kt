// Stand-in for a merged library holder (an invented package) of an action to run later.
package actionholders

class ActionHolder(@JvmField var action: Any?)
