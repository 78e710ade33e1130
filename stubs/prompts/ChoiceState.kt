// Stand-in for a choice dialog's state (an invented package): the text it shows above its choices.
package prompts

class ChoiceState(@JvmField val content: String, @JvmField val choices: List<String> = emptyList())
