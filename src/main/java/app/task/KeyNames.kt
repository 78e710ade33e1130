/*
 * Each list is both the name table and the code table, so reordering or inserting into either list
 * changes the meaning of every stored code from that position on.
 */
package app.task

/**
 * Target key names of the Conversions API, by the int codes that capi.ConversionsMappings stores
 * (code = position in the list + 1, 0 = none).
 */
object KeyNames {
    @JvmField
    val APP_FIELDS = listOf(
        "anon_id", "app_user_id", "madid", "page_id", "page_scoped_user_id",
        "advertiser_tracking_enabled", "application_tracking_enabled", "consider_views", "device_token",
        "extinfo", "include_dwell_data", "include_video_data", "install_referrer", "installer_package",
        "receipt_data", "url_schemes"
    )

    @JvmField
    val CUSTOM_FIELDS = listOf(
        "event_name", "event_time", "value", "content_ids", "contents", "content_type", "currency",
        "description", "level", "max_rating_value", "num_items", "payment_info_available",
        "registration_method", "search_string", "success", "order_id", "ad_type"
    )

    /**
     * Code 0, or a code past the end of the list, throws IndexOutOfBoundsException;
     * appFieldName(17) throws because APP_FIELDS holds 16 names.
     */
    @JvmStatic
    fun appFieldName(code: Int): String = APP_FIELDS[code - 1]

    @JvmStatic
    fun customFieldName(code: Int): String = CUSTOM_FIELDS[code - 1]

    /**
     * indexOf gives -1 for an unknown name, so the result is 0; "madid" gives 3.
     */
    @JvmStatic
    fun appFieldCode(name: String): Int = APP_FIELDS.indexOf(name) + 1

    @JvmStatic
    fun customFieldCode(name: String): Int = CUSTOM_FIELDS.indexOf(name) + 1
}
