/*
 * Runs one of many unrelated deferred actions as a no-argument function, choosing the branch by
 * the integer kind fixed at construction and casting target to the type that branch expects.
 * Callers must pair each kind with a target of the matching type; a mismatch fails with a
 * ClassCastException only when invoke runs, not when the task is built. Some branches return a
 * value (package info, a directory, a new client, a boolean, a string) and the rest run for side
 * effects and return Unit. Any kind outside 0 to 21 falls to the last branch, which builds a
 * ReplayIntegration.
 */
package app.callbacks

import actions.PendingAction
import analytics.AnalyticsConfig
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.util.Log
import androidx.lifecycle.L_2
import androidx.lifecycle.V_2
import androidx.lifecycle.t_2
import app.replay.ClientBuilder
import app.replay.HttpClient
import audio.AudioPlayer
import bridge.ResultRelay
import capture.CaptureGate
import client.ClientState
import com.posthog.surveys.PostHogSurveysDelegate
import com.pravera.flutter_foreground_task.service.ForegroundService
import components.ComponentOwner
import components.OwnerObserver
import core.ClientSession
import io.sentry.flutter.SafeReplayRecorderCallbacks
import io.sentry.flutter.SentryFlutterPlugin
import kotlin.Function0
import network.ClientProvider
import org.webrtc.VideoFrame
import app.recorder.RecorderPlugin
import registry.ComponentHost
import registry.HostCallbacks
import app.media.MusicPlayerBridge
import screenshare.StageVolumeMonitor
import sessionreplay.ReplayIntegration
import dev.fluttercommunity.plus.share.Share
import surveys.SurveysIntegration
import app.task.TaskDispatcher

/**
 * target and kind never change, so repeated invoke calls rerun the same branch on the same object.
 */
class CallbackTask(@JvmField val target: Any?, @JvmField val kind: Int) : Function0<Any?> {
    override fun invoke(): Any? = when (kind) {
        // Reading value forces the lazy on first use; later reads get the already computed
        // PackageInfo.
        0 -> (target as Lazy<*>).value as PackageInfo
        1 -> (target as Context).cacheDir
        2 -> with(target as ClientState) { ClientSession(owner, config.hub) }
        3 -> {
            val owner: t_2 = target as ComponentOwner
            owner.a().a(OwnerObserver(owner, 0))
            Unit
        }
        4 -> {
            val integration = target as SurveysIntegration
            val config = integration.config
            var delegate: PostHogSurveysDelegate? = null
            try {
                // The Compose delegate is looked up by name at run time; any Throwable from the
                // lookup, the construction or the cast is logged, delegate stays null, and null is
                // the result.
                val constructor = Class.forName("com.posthog.android.surveys.compose.PostHogSurveysComposeDelegate")
                    .getConstructor(Context::class.java)
                val instance = constructor.newInstance(integration.context)
                val surveysDelegate = instance as PostHogSurveysDelegate
                config.logger.log("Surveys: auto-discovered Compose UI delegate.")
                delegate = surveysDelegate
            } catch (e: Throwable) {
                config.logger.log("Surveys: Compose UI module not found, using default delegate: $e")
            }
            delegate
        }
        5 -> {
            val config = (target as CaptureGate).config
            var enabled = false
            // Because && binds tighter than ||, the test reads: no controller, or a controller
            // neither active nor capturing, or a throttled controller whose own config enables
            // replay. Example: controller with active false and capturing false gives true; active
            // true and throttled false gives false. With replay disabled in config the result is
            // always false.
            if (config.sessionReplay.enabled) {
                val controller = config.replayController
                if (controller == null || !controller.active.get() && !controller.capturing ||
                    controller.throttled && controller.config.sessionReplay.enabled
                ) {
                    enabled = true
                }
            }
            enabled
        }
        6 -> {
            val recorder = target as RecorderPlugin
            // Notifies the Dart side over the plugin's method channel with an empty argument map
            // and a null result callback, so no reply is awaited.
            recorder.channel.invokeMethod("onFeatureFlagsCallback", emptyMap<Any, Any>(), null)
            Unit
        }
        7 -> {
            val result = target as io.flutter.plugin.common.MethodChannel.Result
            val registeredKeys = RecorderPlugin.registeredKeys
            // Completes the pending channel call with a null success value.
            result.success(null)
            Unit
        }
        8 -> { (target as ResultRelay).result.notImplemented(); Unit }
        9 -> {
            // Builds a new client carrying over each listed setting from the provider's client,
            // with interceptors and network interceptors added into the new builder's lists; the
            // only setting changed is retryOnConnectionFailure, forced to false.
            val f = (target as ClientProvider).client as HttpClient
            val builder = ClientBuilder()
            builder.dispatcher = f.dispatcher
            builder.connectionPool = f.connectionPool
            builder.interceptors.addAll(f.interceptors)
            builder.networkInterceptors.addAll(f.networkInterceptors)
            builder.eventListenerFactory = f.eventListenerFactory
            builder.authenticator = f.authenticator
            builder.followRedirects = f.followRedirects
            builder.followSslRedirects = f.followSslRedirects
            builder.cookieJar = f.cookieJar
            builder.dns = f.dns
            builder.proxySelector = f.proxySelector
            builder.proxyAuthenticator = f.proxyAuthenticator
            builder.socketFactory = f.socketFactory
            builder.sslSocketFactory = f.sslSocketFactory
            builder.trustManager = f.trustManager
            builder.connectionSpecs = f.connectionSpecs
            builder.protocols = f.protocols
            builder.hostnameVerifier = f.hostnameVerifier
            builder.certificatePinner = f.certificatePinner
            builder.certificateChainCleaner = f.certificateChainCleaner
            builder.callTimeout = f.callTimeout
            builder.connectTimeout = f.connectTimeout
            builder.readTimeout = f.readTimeout
            builder.writeTimeout = f.writeTimeout
            builder.pingInterval = f.pingInterval
            builder.retryOnConnectionFailure = false
            HttpClient(builder)
        }
        10 -> { (target as PendingAction).invoke(); Unit }
        11 -> {
            val service = target as ForegroundService
            val companion = ForegroundService.I
            service.g()
            Unit
        }
        12 -> {
            val controller = target as MusicPlayerBridge
            // Posting to the bridge's handler makes the follow-up run later on that handler's
            // thread instead of inside this call.
            controller.handler.post(TaskDispatcher(controller, 25))
            Unit
        }
        13 -> { Log.i("StageVolume", "startup " + (target as StageVolumeMonitor).state()); Unit }
        14 -> {
            with(target as Activity) {
                // Relaunches the app's launcher entry; with FLAG_ACTIVITY_CLEAR_TOP, if that
                // activity is already in the task the activities above it are closed instead of a
                // new copy being stacked on top.
                val launchIntent = packageManager.getLaunchIntentForPackage(packageName)
                launchIntent?.setPackage(null)
                launchIntent?.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(launchIntent)
            }
            Unit
        }
        15 -> { (target as VideoFrame).release(); Unit }
        // The worker starts only while the player is active; a null worker is skipped.
        16 -> { with(target as AudioPlayer) { if (active) worker?.start() }; Unit }
        17 -> L_2.e(target as V_2)
        18 -> HostCallbacks(target as ComponentHost)
        19 -> SentryFlutterPlugin.Companion.e(target as SafeReplayRecorderCallbacks)
        20 -> {
            val host = target as Share
            // Prefers the attached activity's package name and falls back to the stored context
            // when there is no activity; for a package com.example.app the result is
            // com.example.app.flutter.share_provider.
            val activity: Context? = host.activity as Activity?
            (activity ?: host.context as Context).packageName + ".flutter.share_provider"
        }
        // Returns the target itself, unchanged.
        21 -> target
        else -> ReplayIntegration(target as AnalyticsConfig)
    }
}
