/*
 * Runs one of many small jobs, picking it by the integer taskId and casting the single target
 * object to the type that job needs. Most branches make one call on the target. The longer ones
 * read the carrier name, request a Firebase push token or installation ID, turn an app-event
 * request into Conversions API events and post a batch over HTTP, flush a legacy on-disk event
 * queue, pump a byte stream, load emoji font metadata, scan an activity's views and decode audio
 * to mono PCM. The class holds only the target and the task ID, both fixed at construction, so
 * every job works on state owned by the target or by the objects it calls. A target of the wrong
 * type for its task ID fails with a ClassCastException when run starts.
 */
package app.task

import actionholders.ActionHolder
import actions.Action
import analytics.ApiException
import analytics.EventTypeToken
import analytics.LegacyQueue
import analytics.QueueFile
import analytics.QueueFileIterator
import android.app.Activity
import android.media.AudioFormat
import android.media.MediaCodec
import android.os.Trace
import android.telephony.TelephonyManager
import android.util.Log
import androidx.datastore.preferences.protobuf.j0_2
import app.media.AudioDecoder
import app.media.MusicPlayerBridge
import app.media.Resampler
import app.media.ScreenShareAudioTap
import bridge.InstanceManagerApi
import bridge.InstanceTracker
import bridge.ReplyHandler
import bridge.SdkLogging
import bridge.TrackedReference
import callbacks.DispatchCallback
import capi.AppEventField
import capi.ConversionsGateway
import capi.ConversionsMappings
import capi.CustomEventField
import capi.CustomSectionMapping
import capi.ResponseHandler
import capi.SectionMapping
import capi.StandardEvent
import io.flutter.plugin.common.BasicMessageChannel
import com.google.android.gms.internal.play_billing.u0_2
import com.google.firebase.messaging.FirebaseMessaging
import com.posthog.PostHogEvent
import androidx.emoji2.text.MetadataRepo
import common.EntryKey
import analytics.AnalyticsConfig
import core.DeferredInit
import dispatch.PumpCallback
import app.emoji.FontMetadataLoader
import androidx.emoji2.text.MetadataListReader
import enumsupport.EnumOrdinals
import com.google.firebase.events.Event
import fbevents.ConversionsRequest
import fbevents.EventFlusher
import fbevents.LogBehavior
import fbutil.JsonUtils
import com.google.firebase.FirebaseApp
import androidx.core.graphics.TypefaceCompatUtil
import handlers.IndexedHandler
import indexing.CodelessIndexer
import com.google.firebase.installations.FirebaseInstallationsApi
import com.google.firebase.installations.FirebaseInstallations
import integration.DeviceInfo
import integration.PushTokenRegistrar
import integration.TokenCallback
import integration.TokenListener
import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.io.InterruptedIOException
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.net.UnknownHostException
import listeners.ListenerAction
import media.FrameTask
import bridge.ResultRelay
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import panels.DelayedRefresh
import panels.PanelAction
import plugin.PendingReply
import io.flutter.plugin.common.MessageCodec
import privacy.SensitiveViews
import queuefile.QueueFileBuilder
import render.FrameHost
import render.PendingCounter
import render.VsyncLoop
import scheduling.PendingStart
import sentinel.Marker
import app.safety.CrashGuard
import storage.LegacyStorage
import streaming.Command
import streaming.ErrorEvent
import streaming.Failure
import streaming.Pause
import streaming.Resume
import streaming.Stop
import streaming.StreamPump
import androidx.core.graphics.TypefaceCompat
import ui.Views
import viewtracking.ActivityViewScanner
import viewtracking.ViewHierarchy
import viewtracking.ViewTracker
import vision.BusyFlag
import vision.VisionTaskHolder
import work.WorkLauncher
import workexec.SerialTaskExecutor

/**
 * TaskDispatcher
 *
 * 任务调度器
 *
 * @param target 任务对象
 * @param taskId 任务ID
 */
class TaskDispatcher(val target: Any?, val taskId: Int) : Runnable {

    /**
     * Builds a dispatcher for a map entry with the task ID fixed at 19. When run executes, it
     * reads the entry's key as an EntryKey and may trigger that key's auto-init step.
     */
    constructor(entry: Map.Entry<*, *>, event: Event) : this(entry, 19)

    /**
     * Each call runs exactly one branch, chosen by taskId, and then returns; an early return skips
     * only the rest of its own branch. Any taskId outside 0 to 28, negative values included, falls
     * through to the final branch and is treated as a VisionTaskHolder.
     */
    override fun run() {
        when (taskId) {
            // Only casts the target, so this branch does nothing beyond throwing
            // ClassCastException when the target is not a Marker.
            0 -> target as Marker

            1 -> (target as DeferredInit).initialize()

            2 -> {
                val deviceInfo = target as DeviceInfo
                // Any failure while reading the carrier is swallowed here, so that the refreshing
                // flag below is still reset.
                try {
                    val context = deviceInfo.context
                    // "phone" is the standard telephony service name. The safe cast leaves the
                    // manager null when the service is missing or of another type, and the carrier
                    // name then stays null.
                    val manager = context.getSystemService("phone") as? TelephonyManager
                    var carrierName = manager?.networkOperatorName
                    // An empty operator name is stored as null, so readers see null both when
                    // there is no telephony service and when there is no operator name.
                    if (carrierName.isNullOrEmpty()) carrierName = null
                    deviceInfo.carrierName = carrierName
                } catch (ignored: Throwable) {
                }
                // Cleared outside the try, so the flag goes back to false whether or not the
                // lookup succeeded.
                deviceInfo.refreshing.set(false)
            }

            3 -> {
                val registrar = target as PushTokenRegistrar
                val settings = registrar.settings
                // The callback is created before any of the checks below. It is only passed on,
                // inside a TokenListener, once a token or ID is actually requested.
                val callback = TokenCallback(registrar, 0)
                val config = settings.n as AnalyticsConfig
                // If this class lookup throws, the branch logs and returns, and none of the
                // Firebase steps below run.
                try {
                    Class.forName(settings.x as String)
                } catch (e: Throwable) {
                    config.logger.log("Firebase Messaging not found on the classpath, skipping push token registration.")
                    return
                }
                // getInstance throws IllegalStateException when no default FirebaseApp exists,
                // which is logged as Firebase not being initialized. Any other throwable also ends
                // the branch, with the project-id message.
                val app = try {
                    FirebaseApp.getInstance()
                } catch (e: IllegalStateException) {
                    config.logger.log("Firebase is not initialized, skipping push token registration: $e.")
                    return
                } catch (e: Throwable) {
                    config.logger.log(
                        "Failed to read Firebase project id, skipping push token registration: " + e + '.'
                    )
                    return
                }
                // checkNotDeleted throws for a deleted app, so a deleted app ends the branch here
                // instead of failing during the token request.
                val projectId = try {
                    app.checkNotDeleted()
                    app.options.projectId
                } catch (e: Throwable) {
                    config.logger.log(
                        "Failed to read Firebase project id, skipping push token registration: " + e + '.'
                    )
                    return
                }
                // A null, empty or whitespace-only project ID ends the branch, because every
                // listener created below is given this ID.
                if (projectId == null || projectId.isBlank()) {
                    config.logger.log("Firebase project id is missing, skipping push token registration.")
                    return
                }
                // Chooses the installation ID over the FCM token only when the metadata bundle
                // holds firebase_messaging_installation_id_enabled set to true. A null bundle or a
                // missing key gives false.
                val useInstallationId = try {
                    app.checkNotDeleted()
                    val metaData = u0_2.j(app.applicationContext).metaData
                    metaData != null && metaData.getBoolean("firebase_messaging_installation_id_enabled", false)
                } catch (e: Throwable) {
                    // If reading the flag fails, the branch falls back to false and uses the FCM
                    // token. It ends only when logging that fallback itself throws, and then it
                    // logs the generic request-failure message.
                    try {
                        (settings.n as AnalyticsConfig).logger.log(
                            "Failed to read firebase_messaging_installation_id_enabled, assuming FCM token registration: " + e + '.'
                        )
                    } catch (logFailure: Throwable) {
                        config.logger.log("Failed to request Firebase push token: " + logFailure + '.')
                        return
                    }
                    false
                }
                // Both paths attach a TokenListener that carries the callback, the project ID, the
                // settings and a label used in its messages. The result arrives later on that
                // listener, not during this run.
                try {
                    if (useInstallationId) {
                        app.checkNotDeleted()
                        val idTask = (app.components.get(FirebaseInstallationsApi::class.java) as FirebaseInstallations).getId()
                        idTask.addListener(TokenListener(callback, projectId, settings, "Firebase Installation ID"))
                    } else {
                        val tokenTask = FirebaseMessaging.getInstance().token
                        tokenTask.addListener(TokenListener(callback, projectId, settings, "push token"))
                    }
                } catch (e: Throwable) {
                    config.logger.log("Failed to request Firebase push token: " + e + '.')
                }
            }

            4 -> {
                // Wraps the launcher in a DispatchCallback with code 4 and hands it to the
                // launcher's serial executor. This branch returns without waiting for that work to
                // run.
                val launcher = target as WorkLauncher
                (launcher.taskExecutor as SerialTaskExecutor).execute(DispatchCallback(launcher, 4))
            }

            5 -> (target as EventFlusher).flush()

            6 -> ((target as ActionHolder).action as Action).invoke()

            7 -> {
                val refresh = target as DelayedRefresh
                // Blocks the calling thread for 750 ms before refreshing.
                Thread.sleep(750L)
                refresh.refresh()
            }

            8 -> (target as PanelAction).invoke()

            9 -> {
                val request = target as ConversionsRequest
                val appEvents = LogBehavior.APP_EVENTS
                val developerErrors = LogBehavior.DEVELOPER_ERRORS
                val graphPath = request.graphPath
                val pathComponents = graphPath?.split("/")
                // The graph path must split on "/" into exactly two parts, for example "a/b". A
                // null path, or any other number of parts, is logged as a developer error and the
                // request is dropped.
                if (pathComponents == null || pathComponents.size != 2) {
                    SdkLogging.log(
                        developerErrors, "CAPITransformerWebRequests",
                        "\n GraphPathComponents Error when logging: \n%s", request
                    )
                    return
                }
                // The endpoint is cloudBridgeUrl + "/capi/" + datasetId + "/events", so base B
                // with dataset 42 gives B/capi/42/events. Credentials that were never set throw
                // UninitializedPropertyAccessException, which is logged and ends the branch.
                val url = try {
                    val credentials = ConversionsGateway.credentials
                    credentials.cloudBridgeUrl + "/capi/" + credentials.datasetId + "/events"
                } catch (e: UninitializedPropertyAccessException) {
                    SdkLogging.log(
                        developerErrors, "CAPITransformerWebRequests",
                        "\n Credentials not initialized Error when logging: \n%s", e
                    )
                    return
                }

                val parameters = request.parameters
                // Stays null unless the request is an install with a timestamp, or a custom-events
                // request that yields at least one event. While it is null, nothing is buffered or
                // sent.
                var transformed: List<Map<String, Any>>? = null
                if (parameters != null) {
                    // The request's custom events are added under "custom_events", so the key loop
                    // below handles them like any other parameter.
                    val params = JsonUtils.toMap(parameters).toMutableMap()
                    params["custom_events"] = request.customEvents as Any
                    // Builds one "key : value" line per parameter; the listing is used only for
                    // the APP_EVENTS log.
                    val dataLog = StringBuilder()
                    for (key in params.keys) {
                        dataLog.append(key)
                        dataLog.append(" : ")
                        dataLog.append(params[key])
                        dataLog.append(System.getProperty("line.separator"))
                    }
                    SdkLogging.log(appEvents, "CAPITransformerWebRequests", "\nGraph Request data: \n\n%s \n\n", dataLog)

                    val userData = LinkedHashMap<String, Any>()
                    val appData = LinkedHashMap<String, Any>()
                    val customEvents = ArrayList<Map<String, Any>>()
                    val restOfData = LinkedHashMap<String, Any>()
                    // The "event" parameter must be a non-null String, because the cast to String
                    // throws otherwise.
                    val eventType = params["event"] as String
                    // 1 = app install, 2 = custom app events, 3 = anything else
                    val eventKind = when (eventType) {
                        "MOBILE_APP_INSTALL" -> 1
                        "CUSTOM_APP_EVENTS" -> 2
                        else -> 3
                    }
                    // Only install and custom-app-events requests are mapped. Any other event type
                    // leaves every output empty and transformed null.
                    if (eventKind != 3) {
                        for ((key, value) in params) {
                            // A key matching an AppEventField raw value is routed by its section
                            // mapping. A key that matches none goes to the custom-events and
                            // data-processing handling in the else branch.
                            val field = AppEventField.values().firstOrNull { it.rawValue == key }
                            if (field != null) {
                                val fieldMappings = ConversionsMappings.topLevelFields as Map<*, *>
                                val mapping = fieldMappings[field] as SectionMapping?
                                if (mapping != null && mapping.section != 0) {
                                    // A section ordinal of 1 puts the value into appData under its
                                    // mapped field name. Ordinal 0 puts it into userData, and any
                                    // other ordinal drops the field.
                                    val sectionIndex = EnumOrdinals.ordinal(mapping.section)
                                    if (sectionIndex != 0) {
                                        if (sectionIndex == 1) {
                                            val appMapping = fieldMappings[field] as SectionMapping?
                                            if (appMapping != null && appMapping.field != 0) {
                                                appData[KeyNames.appFieldName(appMapping.field)] = value
                                            }
                                        }
                                    } else if (field == AppEventField.USER_DATA) {
                                        // USER_DATA holds a JSON object string whose entries are
                                        // merged flat into userData. Unparsable JSON is logged and
                                        // adds nothing.
                                        try {
                                            userData.putAll(JsonUtils.toMap(JSONObject(value as String)))
                                        } catch (e: JSONException) {
                                            SdkLogging.log(
                                                appEvents, "AppEventsConversionsAPITransformer",
                                                "\n transformEvents JSONException: \n%s\n%s", value, e
                                            )
                                        }
                                    } else {
                                        val userMapping = fieldMappings[field] as SectionMapping?
                                        if (userMapping != null && userMapping.field != 0) {
                                            userData[KeyNames.appFieldName(userMapping.field)] = value
                                        }
                                    }
                                }
                            } else {
                                val isCustomEvents = key == "custom_events"
                                val isString = value is String
                                // The else branch below runs only for a custom-app-events request
                                // whose "custom_events" value is a String. Every other unmapped
                                // key is kept only if it names a data processing option.
                                if (eventKind != 2 || !isCustomEvents || !isString) {
                                    // Keep only the data processing option keys
                                    var matchedOption = 0
                                    // Compares the key with the three option names for values 1, 2
                                    // and 3. For example, "data_processing_options_state" matches
                                    // 3 and is copied into restOfData, while any other key leaves
                                    // 0 and is dropped.
                                    for (option in EnumOrdinals.valuesOf(3)) {
                                        val optionKey = when (option) {
                                            1 -> "data_processing_options"
                                            2 -> "data_processing_options_country"
                                            3 -> "data_processing_options_state"
                                            else -> throw NullPointerException()
                                        }
                                        if (optionKey == key) {
                                            matchedOption = option
                                            break
                                        }
                                    }
                                    if (matchedOption != 0) {
                                        restOfData[key] = value
                                    }
                                } else {
                                    // The value is a JSON array of JSON-object strings. One
                                    // malformed item discards the whole list, because parsed
                                    // becomes false even when earlier items were already read.
                                    val appEventsJson = value as String
                                    val parsedEvents = ArrayList<Map<String, Any>>()
                                    var parsed = true
                                    try {
                                        for (item in JsonUtils.toStringList(JSONArray(appEventsJson))) {
                                            parsedEvents.add(JsonUtils.toMap(JSONObject(item)))
                                        }
                                    } catch (e: JSONException) {
                                        SdkLogging.log(
                                            appEvents, "AppEventsConversionsAPITransformer",
                                            "\n transformEvents JSONException: \n%s\n%s", appEventsJson, e
                                        )
                                        parsed = false
                                    }
                                    if (parsed && parsedEvents.isNotEmpty()) {
                                        val converted = ArrayList<Map<String, Any>>()
                                        for (event in parsedEvents) {
                                            val customData = LinkedHashMap<String, Any>()
                                            val eventData = LinkedHashMap<String, Any>()
                                            for (eventKey in event.keys) {
                                                // Keys with no CustomEventField, or with no mapping,
                                                // are skipped. A mapped key goes to eventData for
                                                // section 0 and to customData for section 3, and is
                                                // dropped for any other section.
                                                val customField = CustomEventField.values().firstOrNull { it.rawValue == eventKey }
                                                val customMapping =
                                                    (ConversionsMappings.customEventFields as Map<*, *>)[customField] as CustomSectionMapping?
                                                if (customField == null || customMapping == null) continue
                                                val fieldId = customMapping.field
                                                val section = customMapping.section
                                                if (section != 0) {
                                                    if (section == 3) {
                                                        val name = KeyNames.customFieldName(fieldId)
                                                        customData[name] =
                                                            ConversionsMappings.normalizeValue(event[eventKey] as Any, eventKey) as Any
                                                    }
                                                } else {
                                                    try {
                                                        val name = KeyNames.customFieldName(fieldId)
                                                        // An event name found in the standard-event table is
                                                        // replaced by the mapped raw value, or by an empty
                                                        // string when the mapping is null. Other names pass
                                                        // through unchanged.
                                                        if (customField == CustomEventField.EVENT_NAME && event[eventKey] as String? != null) {
                                                            var eventName = event[eventKey] as String
                                                            val standardEvents = ConversionsMappings.standardEvents as Map<*, *>
                                                            if (standardEvents.containsKey(eventName)) {
                                                                eventName = (standardEvents[eventName] as StandardEvent?)?.rawValue ?: ""
                                                            }
                                                            eventData[name] = eventName
                                                            continue
                                                        }
                                                        // EVENT_TIME is copied only when the value casts to
                                                        // Int. A value of another type throws
                                                        // ClassCastException, which is logged and skips only
                                                        // this key.
                                                        if (customField == CustomEventField.EVENT_TIME && event[eventKey] as Int? != null) {
                                                            eventData[name] =
                                                                ConversionsMappings.normalizeValue(event[eventKey] as Any, eventKey) as Any
                                                        }
                                                    } catch (e: ClassCastException) {
                                                        SdkLogging.log(
                                                            appEvents, "AppEventsConversionsAPITransformer",
                                                            "\n transformEvents ClassCastException: \n %s ",
                                                            e.stackTraceToString()
                                                        )
                                                    }
                                                }
                                            }
                                            // custom_data is attached only when at least one
                                            // section-3 field was mapped, so an event without such
                                            // fields carries no empty object.
                                            if (customData.isNotEmpty()) {
                                                eventData["custom_data"] = customData
                                            }
                                            converted.add(eventData)
                                        }
                                        customEvents.addAll(converted)
                                    }
                                }
                            }
                        }
                    }
                    if (eventKind != 3) {
                        val installTimestamp = params["install_timestamp"]
                        val commonFields = LinkedHashMap<String, Any>()
                        // The common fields are inserted in a fixed order: action_source "app",
                        // user_data, app_data, then any data processing options that were kept.
                        commonFields["action_source"] = "app"
                        commonFields["user_data"] = userData
                        commonFields["app_data"] = appData
                        commonFields.putAll(restOfData)
                        // An ordinal of 0 builds one MobileAppInstall event, but only when
                        // install_timestamp is present. An ordinal of 1 builds one event for each
                        // converted custom event, and any other ordinal builds nothing.
                        val kindIndex = EnumOrdinals.ordinal(eventKind)
                        if (kindIndex != 0) {
                            if (kindIndex == 1 && customEvents.isNotEmpty()) {
                                val merged = ArrayList<Map<String, Any>>()
                                for (customEvent in customEvents) {
                                    val combined = LinkedHashMap<String, Any>()
                                    // The custom event is inserted after the common fields, so a
                                    // key present in both keeps the custom event's value.
                                    combined.putAll(commonFields)
                                    combined.putAll(customEvent)
                                    merged.add(combined)
                                }
                                transformed = merged
                            }
                        } else if (installTimestamp != null) {
                            val installEvent = LinkedHashMap<String, Any>()
                            installEvent.putAll(commonFields)
                            installEvent["event_name"] = "MobileAppInstall"
                            installEvent["event_time"] = installTimestamp
                            transformed = listOf(installEvent)
                        }
                    }
                }

                if (transformed != null) {
                    // New events are appended to the shared buffer before it is trimmed. For
                    // example, 995 buffered plus 10 new gives an overflow of 5, and the 5 oldest
                    // are dropped.
                    ConversionsGateway.bufferedEvents().addAll(transformed)
                    // Keep at most the newest 1000 events
                    val overflow = Math.max(0, ConversionsGateway.bufferedEvents().size - 1000)
                    if (overflow > 0) {
                        ConversionsGateway.eventBuffer =
                            ConversionsGateway.bufferedEvents().drop(overflow) as MutableList<Map<String, Any>>
                    }
                    // Takes at most 10 events from the front and removes them from the buffer
                    // before sending. For example, 23 buffered events leave 13 for later.
                    val batchSize = Math.min(ConversionsGateway.bufferedEvents().size, 10)
                    val batch = ConversionsGateway.bufferedEvents().slice(0 until batchSize)
                    ConversionsGateway.bufferedEvents().subList(0, batchSize).clear()

                    val payload = LinkedHashMap<String, Any>()
                    payload["data"] = JSONArray(batch)
                    payload["accessKey"] = ConversionsGateway.credentials.accessKey
                    // jsonBody and loggedBody are separate objects built from the same map, so
                    // masking the access key in loggedBody leaves the body that is sent unchanged.
                    val jsonBody = JSONObject(payload)
                    // The access key is kept out of the log
                    val loggedBody = JSONObject(payload)
                    loggedBody.put("accessKey", "***")
                    SdkLogging.log(
                        appEvents, "CAPITransformerWebRequests",
                        "\nTransformed_CAPI_JSON:\nURL: %s\nFROM=========\n%s\n>>>>>>TO>>>>>>\n%s\n=============\n",
                        url, request, loggedBody.toString(2)
                    )
                    val requestBody = jsonBody.toString()
                    val headers = mapOf("Content-Type" to "application/json")
                    // The handler is built with exactly the batch that was just removed from the
                    // buffer.
                    val responseHandler = ResponseHandler(batch)
                    try {
                        val connection = URL(url).openConnection() as HttpURLConnection
                        connection.requestMethod = "POST"
                        for (headerKey in headers.keys) {
                            connection.setRequestProperty(headerKey, headers[headerKey])
                        }
                        // doOutput must be true before outputStream is requested. It is true here
                        // because the method was set to POST just above.
                        connection.doOutput =
                            connection.requestMethod == "POST" || connection.requestMethod == "PUT"
                        // Only the connect timeout is set, to 60 seconds; the read timeout keeps
                        // the connection's default.
                        connection.connectTimeout = 60000
                        val outputStream = BufferedOutputStream(connection.outputStream)
                        val writer = BufferedWriter(OutputStreamWriter(outputStream, "UTF-8"))
                        // use closes the writer chain, which flushes the whole body before the
                        // response code is read.
                        writer.use { it.write(requestBody) }
                        outputStream.close()
                        val response = StringBuilder()
                        // The body is read only for accepted status codes. For any other code the
                        // text stays empty and the error body is closed, but the code still reaches
                        // the handler.
                        if (ConversionsGateway.acceptedStatusCodes.contains(connection.responseCode)) {
                            BufferedReader(InputStreamReader(connection.inputStream, "UTF-8")).use { reader ->
                                while (true) {
                                    val line = reader.readLine() ?: break
                                    response.append(line)
                                }
                            }
                        } else connection.errorStream?.close()
                        val responseText = response.toString()
                        SdkLogging.log(
                            appEvents, "CAPITransformerWebRequests", "\nResponse Received: \n%s\n%s",
                            responseText, connection.responseCode
                        )
                        responseHandler.invoke(responseText, connection.responseCode)
                    } catch (e: UnknownHostException) {
                        SdkLogging.log(
                            appEvents, "CAPITransformerWebRequests", "Connection failed, retrying: \n%s", e.toString()
                        )
                        // An unknown host is reported to the handler as a null body with status
                        // 503. Any other IOException is only logged, and the handler is not
                        // called.
                        responseHandler.invoke(null, 503)
                    } catch (e: IOException) {
                        SdkLogging.log(
                            developerErrors, "CAPITransformerWebRequests", "Send to server failed: \n%s", e.toString()
                        )
                    }
                }
            }

            10 -> {
                val indexer = target as CodelessIndexer
                // Once CrashGuard flags this class, the indexer is skipped entirely. A throwable
                // from perform is reported to CrashGuard and is not rethrown.
                if (!CrashGuard.isCrashing(CodelessIndexer::class.java)) {
                    try {
                        indexer.perform()
                    } catch (e: Throwable) {
                        CrashGuard.report(e, CodelessIndexer::class.java)
                    }
                }
            }

            11 -> flushLegacyEvents()

            12 -> (target as FrameHost).frameTarget.onFrame()

            13 -> (target as PendingCounter).pending--

            14 -> {
                val loop = target as VsyncLoop
                // Posts the loop object itself as the next vsync callback.
                loop.choreographer.postVsyncCallback(loop)
            }

            15 -> (target as ListenerAction).invoke()

            16 -> (target as FrameTask).deliver()

            17 -> {
                val pendingStart = target as PendingStart
                // Starts at most once. Both flags are flipped before start(), so a second run, or
                // a run with nothing pending, does nothing.
                if (!pendingStart.started && pendingStart.pending) {
                    pendingStart.pending = false
                    pendingStart.started = true
                    pendingStart.start()
                }
            }

            18 -> {
                val tracker = target as InstanceTracker
                // A stopped tracker does no cleanup and is not rescheduled, which ends the
                // repeating cycle.
                if (!tracker.stopped) {
                    // Release the instances whose references were collected
                    while (true) {
                        // poll returns null once the queue is empty, which ends the drain without
                        // blocking.
                        val reference = tracker.referenceQueue.poll() as TrackedReference? ?: break
                        // The identifier is removed from all three maps before the channel message
                        // is sent. A reference with no recorded identifier sends nothing.
                        val identifier =
                            (tracker.referenceIds as MutableMap<TrackedReference, Long>).remove(reference)
                        if (identifier != null) {
                            tracker.weakInstances.remove(identifier)
                            tracker.strongInstances.remove(identifier)
                            val holder = tracker.finalizationListener
                            val api = holder.target as InstanceManagerApi
                            val reply = ReplyHandler(identifier, 0)
                            // Sends the identifier as a one-element list on the
                            // removeStrongReference channel. The reply goes to a DispatchCallback
                            // with code 20 that wraps a ReplyHandler for this identifier.
                            BasicMessageChannel(
                                api.messenger,
                                "dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.removeStrongReference",
                                InstanceManagerApi.codecLazy.value as MessageCodec
                            ).send(listOf(identifier), DispatchCallback(reply, 20))
                        }
                    }
                    // Schedules the same cleanup again after cleanupDelay, so the drain repeats
                    // until the tracker is stopped.
                    tracker.handler.postDelayed(tracker.cleanupRunnable, tracker.cleanupDelay)
                }
            }

            19 -> {
                val autoInit = ((target as Map.Entry<*, *>).key as EntryKey).autoInit
                // The auto-init call is made only when the key's autoInit reports that it is
                // enabled.
                if (autoInit.isEnabled()) {
                    (autoInit.messaging as FirebaseMessaging).m()
                }
            }

            20 -> {
                val reply = target as PendingReply
                // A null result means no reply is delivered.
                reply.result?.success(reply.value)
            }

            21 -> {
                val pump = target as StreamPump
                // Both ends must be set before the pump runs. A missing one throws
                // IllegalStateException on the running thread.
                val source = pump.source ?: throw IllegalStateException("Required value was null.")
                val sink = pump.sink ?: throw IllegalStateException("Required value was null.")
                var paused = false
                var failure: Throwable
                while (true) {
                    val commands = pump.commands
                    // While paused, take blocks until a command arrives. Otherwise poll returns at
                    // once, so reading goes on between commands.
                    val command = (if (paused) commands.take() else commands.poll()) as Command?
                    if (command != null) {
                        if (command == Pause) {
                            paused = true
                        } else if (command == Resume) {
                            paused = false
                        } else if (command is Stop) {
                            // Stop hands completion to a PumpCallback with code 11 and returns
                            // without raising an error event.
                            pump.post(PumpCallback(11, pump, command))
                            return
                        } else if (command is Failure) {
                            // A Failure command ends reading with its error, the same way a read
                            // exception does.
                            failure = command.error
                            break
                        } else {
                            throw NoWhenBranchMatchedException()
                        }
                    }
                    if (paused) continue
                    try {
                        val bytes = source.read()
                        // An empty read writes nothing and goes back to checking for commands.
                        if (bytes.isEmpty()) continue
                        sink.write(bytes)
                        continue
                    } catch (e: Exception) {
                        failure = e
                    }
                    break
                }
                // On failure, an IndexedHandler with code 25 is posted to the pump first, and then
                // the listener receives an ErrorEvent carrying the failure.
                pump.post(IndexedHandler(25))
                pump.listener.invoke(pump, ErrorEvent(failure))
                // Wait for the stop request before finishing
                while (true) {
                    val command = pump.commands.take() as Command
                    // Any command other than Stop is discarded here. The failure reaches complete
                    // together with the Stop command's reply and token.
                    if (command is Stop) {
                        pump.complete(command.reply, failure, command.token)
                        break
                    }
                }
            }

            22 -> loadEmojiFont()

            23 -> scanActivityViews()

            24 -> decodeMusic()

            25 -> {
                val session = target as MusicPlayerBridge
                // Playback is paused, the monitor released, and the decoder stopped and cleared
                // before the channel is sent "ended", so a receiver sees a session that is already
                // torn down.
                session.pause()
                session.monitor.release()
                session.decoder?.stop()
                session.decoder = null
                session.channel.invokeMethod("ended", null, null)
            }

            26 -> restartScreenAudio()

            27 -> (target as ResultRelay).result.notImplemented()

            28 -> (target as BusyFlag).busy.set(false)

            else -> {
                // Closes the current task, if there is one, and clears the reference so a later
                // run does not close it again.
                val holder = target as VisionTaskHolder
                holder.task?.close()
                holder.task = null
            }
        }
    }

    /**
     * Sends events from a legacy queue file in batches, removing them from the file once they are
     * sent or judged unsendable. Each pass reads from the head of the file up to maxBatchSize
     * decoded events, sends them, and removes as many head entries as were decoded. Entries that
     * fail to decode go to handleCorruptEntry. The file is closed in every case, and failures are
     * logged, not thrown.
     */
    private fun flushLegacyEvents() {
        val queue = target as LegacyQueue
        val config = queue.config
        val networkStatus = config.networkStatus
        // A null network status does not block the flush; only a known disconnected state stops
        // it.
        if (networkStatus != null && !networkStatus.isConnected()) {
            config.logger.log("Network isn't connected.")
            return
        }
        val storagePath = config.legacyStoragePath ?: return
        val directory = File(storagePath)
        // The legacy file is "<apiKey>.tmp" inside the legacy storage directory. A null directory
        // setting, or a file that LegacyStorage reports as absent, ends the flush.
        val fileName = config.apiKey + ".tmp"
        val legacyFile = File(directory, fileName)
        if (!LegacyStorage.isPresent(config, legacyFile)) return

        var queueFile: QueueFile? = null
        try {
            val builder = QueueFileBuilder(legacyFile, 2)
            builder.legacy = true
            val openedFile = builder.build()
            queueFile = openedFile
            // Repeats until the file is empty. Each pass creates a new iterator, so it reads from
            // the head as it stands after the previous removals.
            while (openedFile.size != 0) {
                val events = ArrayList<PostHogEvent>()
                val iterator = QueueFileIterator(openedFile)
                // readCount counts only successfully decoded events. It sets how many head entries
                // are removed after a send.
                var readCount = 0
                while (iterator.hasNext()) {
                    val bytes = iterator.next() as ByteArray
                    try {
                        ByteArrayInputStream(bytes).use { stream ->
                            val reader = BufferedReader(InputStreamReader(stream, Charsets.UTF_8), 8192)
                            val event = config.serializer().delegate.read(reader, EventTypeToken().type) as PostHogEvent?
                            if (event != null) {
                                events.add(event)
                                readCount++
                            } else {
                                // A null decode result is handled like a thrown error: the
                                // iterator goes to handleCorruptEntry.
                                queue.handleCorruptEntry(iterator, null)
                            }
                        }
                    } catch (e: Throwable) {
                        queue.handleCorruptEntry(iterator, e)
                    }
                    // The batch stops at maxBatchSize. For example, a limit of 50 with 120
                    // readable entries gives batches of 50, 50 and 20 over three passes.
                    if (events.size >= config.maxBatchSize) break
                }
                if (events.isEmpty()) continue

                try {
                    queue.api.send(events)
                } catch (e: Throwable) {
                    // Network failures keep the batch for a later retry
                    val deleteBatch = when (e) {
                        is ApiException -> e.statusCode >= 400
                        is IOException -> !(e is SocketTimeoutException || e is UnknownHostException ||
                                e.message == "Canceled" || e is InterruptedIOException)
                        else -> true
                    }
                    // Status codes of 400 and above, IOExceptions other than a timeout, an unknown
                    // host, "Canceled" or interrupted I/O, and any other throwable all drop the
                    // batch by removing readCount entries. For example, a 500 removes them, while
                    // a SocketTimeoutException leaves them for a later flush.
                    if (deleteBatch && readCount > 0) {
                        for (index in 1..readCount) {
                            try {
                                openedFile.remove()
                            } catch (missing: NoSuchElementException) {
                                // Running out of entries deletes the legacy file and stops the
                                // removals.
                                LegacyStorage.delete(legacyFile, config)
                                break
                            } catch (removeFailure: Throwable) {
                                config.logger.log("Error deleting file: $removeFailure.")
                            }
                        }
                    }
                    // The exception is rethrown after any removals, so the outer catch logs it and
                    // this flush ends.
                    throw e
                }
                // After a successful send, readCount head entries are removed, and the loop then
                // checks whether the file still has entries.
                for (index in 1..readCount) {
                    try {
                        openedFile.remove()
                    } catch (missing: NoSuchElementException) {
                        LegacyStorage.delete(legacyFile, config)
                        break
                    } catch (removeFailure: Throwable) {
                        config.logger.log("Error deleting file: $removeFailure.")
                    }
                }
            }
        } catch (e: Throwable) {
            config.logger.log("Flushing legacy events failed: $e.")
        } finally {
            try {
                // Close is attempted whether the flush finished, stopped on a send error or never
                // opened the file, and a failure to close is ignored.
                queueFile?.close()
            } catch (ignored: Throwable) {
            }
        }
    }

    /**
     * Fetches the emoji font, builds a MetadataRepo from its typeface and mapped file, and passes
     * the repo to callback.s or the failure to callback.r while holding loader.lock. A null
     * callback at the start skips all work, and cleanUp runs after either outcome.
     */
    private fun loadEmojiFont() {
        val loader = target as FontMetadataLoader
        synchronized(loader.lock) {
            if (loader.callback == null) return
        }
        val failure = try {
            val fontInfo = loader.fetchFont()
            val resultCode = fontInfo.resultCode
            // A result code of 2 only takes and releases loader.lock; it still fails at the next
            // check, like every nonzero code.
            if (resultCode == 2) {
                synchronized(loader.lock) {}
            }
            if (resultCode != 0) {
                // For example, code 1 throws "fetchFonts result is not OK. (1)", which the catch
                // turns into the failure that is passed to the callback.
                throw RuntimeException("fetchFonts result is not OK. ($resultCode)")
            }
            val metadata = try {
                // The trace sections are nested, and each beginSection has a matching endSection
                // in a finally, so the sections stay balanced even when building throws.
                Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                val context = loader.context
                val fonts = arrayOf(fontInfo)
                Trace.beginSection(j0_2.v("TypefaceCompat.createFromFontInfo"))
                val typeface = try {
                    TypefaceCompat.impl.createFromFontInfo(context, fonts, 0)
                } finally {
                    Trace.endSection()
                }
                val buffer = TypefaceCompatUtil.mapFile(loader.context, fontInfo.uri)
                // A null typeface or a file that could not be mapped fails the load.
                if (buffer == null || typeface == null) {
                    throw RuntimeException("Unable to open file.")
                }
                try {
                    Trace.beginSection("EmojiCompat.MetadataRepo.create")
                    MetadataRepo(typeface, MetadataListReader.parse(buffer))
                } finally {
                    Trace.endSection()
                }
            } finally {
                Trace.endSection()
            }
            // The callback is read while holding the lock, so a callback cleared in the meantime
            // receives nothing.
            synchronized(loader.lock) {
                loader.callback?.s(metadata)
            }
            loader.cleanUp()
            // Returning here stops the success path from also reaching the failure report below.
            return
        } catch (e: Throwable) {
            e
        }
        synchronized(loader.lock) {
            loader.callback?.r(failure)
        }
        loader.cleanUp()
    }

    /**
     * Walks the child views of the activity's root view and attaches the ViewTracker to each
     * non-sensitive view whose text is 1 to 300 characters long. The activity comes from a
     * reference and may be gone, in which case nothing is scanned.
     */
    private fun scanActivityViews() {
        val scanner = target as ActivityViewScanner
        if (CrashGuard.isCrashing(ActivityViewScanner::class.java)) return
        try {
            val activityRef = scanner.activityRef
            // The reference is read twice, and scanning needs both the root view and the activity
            // to be non-null.
            val rootView = Views.rootView(activityRef.get() as Activity?)
            val activity = activityRef.get() as Activity?
            if (rootView != null && activity != null) {
                for (view in ViewHierarchy.childViews(rootView)) {
                    if (SensitiveViews.isSensitive(view)) continue
                    val text = ViewHierarchy.textOf(view)
                    // For example, a label with 12 characters is tracked, while empty text or text
                    // longer than 300 characters is skipped.
                    if (text.length > 0 && text.length <= 300) {
                        ViewTracker.attach(view, rootView, activity.localClassName)
                    }
                }
            }
        } catch (e: Exception) {
            // Ordinary exceptions are ignored; anything else goes to the crash shield
        } catch (e: Throwable) {
            CrashGuard.report(e, ActivityViewScanner::class.java)
        }
    }

    /**
     * Feeds the extractor's samples through the codec, mixes each output buffer down to mono,
     * resamples it to decoder.sampleRate and writes it into decoder.buffer, waiting while the
     * buffer is full. It loops while decoder.running is true. After end of stream it waits for the
     * buffer to drain and then calls the listener. Errors are reported through the reporter only
     * while the decoder is still running.
     */
    private fun decodeMusic() {
        val decoder = target as AudioDecoder
        // The decode does nothing unless both an extractor and a codec are set.
        val extractor = decoder.extractor ?: return
        val codec = decoder.codec ?: return
        val info = MediaCodec.BufferInfo()
        var lastTargetRate = 0
        var inputDone = false
        var sampleRate = 0
        // Used when the format gives no pcm-encoding.
        var encoding = AudioFormat.ENCODING_PCM_16BIT
        var resampler: Resampler? = null
        var channels = 1
        try {
            while (decoder.running) {
                if (!inputDone) {
                    // Waits up to 10 ms (10000 microseconds) for a free input buffer. A negative
                    // index just skips feeding on this pass.
                    val inputIndex = codec.dequeueInputBuffer(10000L)
                    if (inputIndex >= 0) {
                        val inputBuffer = codec.getInputBuffer(inputIndex)!!
                        val sampleSize = extractor.readSampleData(inputBuffer, 0)
                        if (sampleSize < 0) {
                            // A negative sample size means the extractor is exhausted. The flag
                            // queues end of stream, and no further input is fed.
                            codec.queueInputBuffer(inputIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                            inputDone = true
                        } else {
                            // Each sample is queued with the extractor's presentation time before
                            // the extractor advances to the next one.
                            codec.queueInputBuffer(inputIndex, 0, sampleSize, extractor.sampleTime, 0)
                            extractor.advance()
                        }
                    }
                }
                // Output is also polled with a 10 ms timeout. Negative codes other than a format
                // change send the loop straight back to the input step.
                val outputIndex = codec.dequeueOutputBuffer(info, 10000L)
                // On a format change the format is re-read and the
                // resampler cleared, so it is rebuilt for the new rate.
                if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    val outputFormat = codec.outputFormat
                    sampleRate = outputFormat.getInteger("sample-rate")
                    channels = outputFormat.getInteger("channel-count")
                    encoding = if (outputFormat.containsKey("pcm-encoding")) outputFormat.getInteger("pcm-encoding") else AudioFormat.ENCODING_PCM_16BIT
                    resampler = null
                    continue
                }
                if (outputIndex < 0) continue
                // A sampleRate of 0 means no format change has been seen yet, so the codec's
                // current output format is read before the first buffer is used.
                if (sampleRate == 0) {
                    val outputFormat = codec.outputFormat
                    sampleRate = outputFormat.getInteger("sample-rate")
                    channels = outputFormat.getInteger("channel-count")
                    encoding = if (outputFormat.containsKey("pcm-encoding")) outputFormat.getInteger("pcm-encoding") else AudioFormat.ENCODING_PCM_16BIT
                }
                val outputBuffer = codec.getOutputBuffer(outputIndex)!!
                val samples = j0_2.t(encoding, outputBuffer)
                codec.releaseOutputBuffer(outputIndex, false)
                // A null result from the conversion ends the decode. The encoding is reported only
                // if the decoder is still running.
                if (samples == null) {
                    if (decoder.running) {
                        decoder.reporter.invoke("pcm encoding $encoding")
                    }
                    return
                }
                val targetRate = decoder.sampleRate
                var activeResampler = resampler
                // The resampler is rebuilt when it is missing or when decoder.sampleRate changed
                // since the last buffer. For example, a change from 48000 to 44100 builds
                // Resampler(sampleRate, 44100).
                if (activeResampler == null || lastTargetRate != targetRate) {
                    activeResampler = Resampler(sampleRate, targetRate)
                    resampler = activeResampler
                }
                lastTargetRate = targetRate

                // Mix all channels down to mono
                val mono: ShortArray
                if (channels <= 1) {
                    mono = samples.copyOf()
                } else {
                    // Interleaved samples are averaged per frame using integer division. For
                    // example, stereo 1000 and -3 give 498, and a trailing partial frame is
                    // dropped.
                    val frames = samples.size / channels
                    mono = ShortArray(frames)
                    for (frame in 0 until frames) {
                        var sum = 0
                        for (channel in 0 until channels) {
                            sum += samples[frame * channels + channel]
                        }
                        mono[frame] = (sum / channels).toShort()
                    }
                }
                val resampled = activeResampler.resample(mono, mono.size)
                var offset = 0
                // Keeps writing until the whole chunk is taken or running turns false. A write of
                // 0 sleeps 5 ms before retrying.
                while (decoder.running && offset < resampled.size) {
                    val written = decoder.buffer.write(resampled, offset, resampled.size - offset)
                    offset += written
                    if (written == 0) {
                        Thread.sleep(5L)
                    }
                }
                // End of stream is checked on the output flags after writing, so the last decoded
                // buffer is still written before the loop ends.
                if ((info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) break
            }
            // Wait until the buffered samples have been played
            while (decoder.running) {
                val output = decoder.buffer
                // The buffer's size is read while holding its lock.
                val pending = synchronized(output.lock) { output.size }
                if (pending <= 0) break
                Thread.sleep(5L)
            }
            // The listener is called only when the drain completed with running still true.
            if (decoder.running) {
                decoder.listener.invoke()
            }
        } catch (e: InterruptedException) {
        } catch (e: Throwable) {
            // An InterruptedException ends the decode silently. Any other throwable is logged, and
            // it is reported only while the decoder is still running.
            Log.w("MusicDecoder", "decode failed", e)
            if (decoder.running) {
                decoder.reporter.invoke("decode: " + e.javaClass.simpleName)
            }
        }
    }

    /**
     * Restarts the capture at its current bus rate, holding the capture's own monitor through the
     * check, the stop and the start. It does nothing if the capture is no longer its owner's
     * current session or has been released, and a failed start is only logged.
     */
    private fun restartScreenAudio() {
        val capture = target as ScreenShareAudioTap
        synchronized(capture) {
            if (capture.owner.session !== capture || capture.released) return
            Log.i("ScreenShareAudio", "processor rate is now ${capture.busRate} Hz; restarting capture")
            capture.stop()
            if (!capture.start()) {
                Log.w("ScreenShareAudio", "capture restart at ${capture.busRate} Hz failed")
            }
        }
    }
}
