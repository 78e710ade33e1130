// Stand-in for PostHog's PostHogApiError (com.posthog.internal): a rejected request and its HTTP status.
package analytics

class ApiException(val statusCode: Int, message: String) : RuntimeException(message)
