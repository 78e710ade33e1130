// Stand-in for the app-events SDK's Conversions API field enums: app-event parameter keys.
package capi

enum class AppEventField(val rawValue: String) {
    ANON_ID("anon_id"),
    APP_USER_ID("app_user_id"),
    ADVERTISER_ID("advertiser_id"),
    PAGE_ID("page_id"),
    PAGE_SCOPED_USER_ID("page_scoped_user_id"),
    USER_DATA("ud"),
    ADV_TE("advertiser_tracking_enabled"),
    APP_TE("application_tracking_enabled"),
    CONSIDER_VIEWS("consider_views"),
    DEVICE_TOKEN("device_token"),
    EXT_INFO("extInfo"),
    INCLUDE_DWELL_DATA("include_dwell_data"),
    INCLUDE_VIDEO_DATA("include_video_data"),
    INSTALL_REFERRER("install_referrer"),
    INSTALLER_PACKAGE("installer_package"),
    RECEIPT_DATA("receipt_data"),
    URL_SCHEMES("url_schemes")
}

/** Keys inside one custom app event. */
enum class CustomEventField(val rawValue: String) {
    EVENT_NAME("_eventName"),
    EVENT_TIME("_logTime"),
    VALUE_TO_SUM("_valueToSum"),
    CONTENT_IDS("fb_content_id"),
    CONTENTS("fb_content"),
    CONTENT_TYPE("fb_content_type"),
    CURRENCY("fb_currency"),
    DESCRIPTION("fb_description"),
    LEVEL("fb_level"),
    MAX_RATING_VALUE("fb_max_rating_value"),
    NUM_ITEMS("fb_num_items"),
    PAYMENT_INFO_AVAILABLE("fb_payment_info_available"),
    REGISTRATION_METHOD("fb_registration_method"),
    SEARCH_STRING("fb_search_string"),
    SUCCESS("fb_success"),
    ORDER_ID("fb_order_id"),
    AD_TYPE("ad_type")
}

/** Standard event names of the Conversions API. */
enum class StandardEvent(val rawValue: String) {
    ACTIVATE_APP("ActivateApp"),
    ADD_PAYMENT_INFO("AddPaymentInfo"),
    ADD_TO_CART("AddToCart"),
    ADD_TO_WISHLIST("AddToWishlist"),
    COMPLETE_REGISTRATION("CompleteRegistration"),
    VIEW_CONTENT("ViewContent"),
    INITIATE_CHECKOUT("InitiateCheckout"),
    ACHIEVE_LEVEL("AchieveLevel"),
    PURCHASE("Purchase"),
    RATE("Rate"),
    SEARCH("Search"),
    SUBSCRIBE("Subscribe"),
    START_TRIAL("StartTrial"),
    COMPLETE_TUTORIAL("CompleteTutorial"),
    UNLOCK_ACHIEVEMENT("UnlockAchievement"),
    SPEND_CREDITS("SpendCredits"),
    CONTACT("Contact"),
    AD_CLICK("AdClick"),
    AD_IMPRESSION("AdImpression")
}

/**
 * Where an app-event field goes. Both are unboxed enums: [section] 1 = user_data, 2 = app_data
 * (0 = none); [field] is a code of app.task.KeyNames.appFieldName (0 = none).
 */
class SectionMapping(@JvmField val section: Int, @JvmField val field: Int)

/**
 * Where a custom event key goes: [section] 0 = the top level of the event, 3 = custom_data; [field] is
 * a code of app.task.KeyNames.customFieldName.
 */
class CustomSectionMapping(@JvmField val section: Int, @JvmField val field: Int)
