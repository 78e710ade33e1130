// Stand-in for the app-events SDK's Conversions API mapping tables and value normalisation.
package capi

import app.task.KeyNames
import org.json.JSONArray

object ConversionsMappings {
    private const val USER_DATA = 1
    private const val APP_DATA = 2
    private const val TOP_LEVEL = 0
    private const val CUSTOM_DATA = 3

    /** The ud field has no key of its own: its JSON object is merged into user_data. */
    @JvmField
    val topLevelFields: Map<AppEventField, SectionMapping> = mapOf(
        AppEventField.ANON_ID to user("anon_id"),
        AppEventField.APP_USER_ID to user("app_user_id"),
        AppEventField.ADVERTISER_ID to user("madid"),
        AppEventField.PAGE_ID to user("page_id"),
        AppEventField.PAGE_SCOPED_USER_ID to user("page_scoped_user_id"),
        AppEventField.USER_DATA to SectionMapping(USER_DATA, 0),
        AppEventField.ADV_TE to app("advertiser_tracking_enabled"),
        AppEventField.APP_TE to app("application_tracking_enabled"),
        AppEventField.CONSIDER_VIEWS to app("consider_views"),
        AppEventField.DEVICE_TOKEN to app("device_token"),
        AppEventField.EXT_INFO to app("extinfo"),
        AppEventField.INCLUDE_DWELL_DATA to app("include_dwell_data"),
        AppEventField.INCLUDE_VIDEO_DATA to app("include_video_data"),
        AppEventField.INSTALL_REFERRER to app("install_referrer"),
        AppEventField.INSTALLER_PACKAGE to app("installer_package"),
        AppEventField.RECEIPT_DATA to app("receipt_data"),
        AppEventField.URL_SCHEMES to app("url_schemes")
    )

    @JvmField
    val customEventFields: Map<CustomEventField, CustomSectionMapping> = mapOf(
        CustomEventField.EVENT_NAME to custom(TOP_LEVEL, "event_name"),
        CustomEventField.EVENT_TIME to custom(TOP_LEVEL, "event_time"),
        CustomEventField.VALUE_TO_SUM to custom(CUSTOM_DATA, "value"),
        CustomEventField.CONTENT_IDS to custom(CUSTOM_DATA, "content_ids"),
        CustomEventField.CONTENTS to custom(CUSTOM_DATA, "contents"),
        CustomEventField.CONTENT_TYPE to custom(CUSTOM_DATA, "content_type"),
        CustomEventField.CURRENCY to custom(CUSTOM_DATA, "currency"),
        CustomEventField.DESCRIPTION to custom(CUSTOM_DATA, "description"),
        CustomEventField.LEVEL to custom(CUSTOM_DATA, "level"),
        CustomEventField.MAX_RATING_VALUE to custom(CUSTOM_DATA, "max_rating_value"),
        CustomEventField.NUM_ITEMS to custom(CUSTOM_DATA, "num_items"),
        CustomEventField.PAYMENT_INFO_AVAILABLE to custom(CUSTOM_DATA, "payment_info_available"),
        CustomEventField.REGISTRATION_METHOD to custom(CUSTOM_DATA, "registration_method"),
        CustomEventField.SEARCH_STRING to custom(CUSTOM_DATA, "search_string"),
        CustomEventField.SUCCESS to custom(CUSTOM_DATA, "success"),
        CustomEventField.ORDER_ID to custom(CUSTOM_DATA, "order_id"),
        CustomEventField.AD_TYPE to custom(CUSTOM_DATA, "ad_type")
    )

    /** App event names that have a standard Conversions API name. */
    @JvmField
    val standardEvents: Map<String, StandardEvent> = mapOf(
        "fb_mobile_activate_app" to StandardEvent.ACTIVATE_APP,
        "fb_mobile_add_payment_info" to StandardEvent.ADD_PAYMENT_INFO,
        "fb_mobile_add_to_cart" to StandardEvent.ADD_TO_CART,
        "fb_mobile_add_to_wishlist" to StandardEvent.ADD_TO_WISHLIST,
        "fb_mobile_complete_registration" to StandardEvent.COMPLETE_REGISTRATION,
        "fb_mobile_content_view" to StandardEvent.VIEW_CONTENT,
        "fb_mobile_initiated_checkout" to StandardEvent.INITIATE_CHECKOUT,
        "fb_mobile_level_achieved" to StandardEvent.ACHIEVE_LEVEL,
        "fb_mobile_purchase" to StandardEvent.PURCHASE,
        "fb_mobile_rate" to StandardEvent.RATE,
        "fb_mobile_search" to StandardEvent.SEARCH,
        "Subscribe" to StandardEvent.SUBSCRIBE,
        "StartTrial" to StandardEvent.START_TRIAL,
        "fb_mobile_tutorial_completion" to StandardEvent.COMPLETE_TUTORIAL,
        "fb_mobile_achievement_unlocked" to StandardEvent.UNLOCK_ACHIEVEMENT,
        "fb_mobile_spent_credits" to StandardEvent.SPEND_CREDITS,
        "Contact" to StandardEvent.CONTACT,
        "AdClick" to StandardEvent.AD_CLICK,
        "AdImpression" to StandardEvent.AD_IMPRESSION
    )

    /**
     * Converts a custom event value, by its app-event [key], to the type the Conversions API takes:
     * JSON array strings of contents become lists, "1"/"0" flags become booleans and numeric strings
     * become numbers. Anything else is returned as it is, so the result is never null.
     */
    @JvmStatic
    fun normalizeValue(value: Any, key: String): Any = when (key) {
        CustomEventField.CONTENTS.rawValue, CustomEventField.CONTENT_IDS.rawValue ->
            if (value is String) parseList(value) ?: value else value
        CustomEventField.SUCCESS.rawValue, CustomEventField.PAYMENT_INFO_AVAILABLE.rawValue -> when (value.toString()) {
            "1", "true" -> true
            "0", "false" -> false
            else -> value
        }
        CustomEventField.VALUE_TO_SUM.rawValue, CustomEventField.MAX_RATING_VALUE.rawValue,
        CustomEventField.NUM_ITEMS.rawValue -> if (value is String) value.toDoubleOrNull() ?: value else value
        else -> value
    }

    private fun parseList(text: String): List<Any>? = try {
        val array = JSONArray(text)
        (0 until array.length()).map { array.get(it) }
    } catch (e: org.json.JSONException) {
        null
    }

    private fun user(key: String) = SectionMapping(USER_DATA, KeyNames.appFieldCode(key))

    private fun app(key: String) = SectionMapping(APP_DATA, KeyNames.appFieldCode(key))

    private fun custom(section: Int, key: String) = CustomSectionMapping(section, KeyNames.customFieldCode(key))
}
