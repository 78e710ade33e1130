// Stand-in for the app-events SDK's LoggingBehavior: the log categories.
package fbevents

enum class LogBehavior {
    APP_EVENTS,
    DEVELOPER_ERRORS
}
