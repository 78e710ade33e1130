// Stand-in for a prompt dialog's state (an invented package): the text it shows.
package prompts

class PromptState(@JvmField val content: String)
