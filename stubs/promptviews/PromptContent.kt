// Stand-in for the content shown by a dialog view (an invented package).
package promptviews

class PromptContent(@JvmField val content: String)
