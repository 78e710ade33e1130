// Stand-in for a confirm dialog's state (an invented package): the function told the user's answer.
package prompts

class ConfirmState(@JvmField val onResult: (Boolean) -> Any?)
