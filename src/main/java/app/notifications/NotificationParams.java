/*
 * Bundles many unrelated roles in one class, picked by the kind field and backed by the single
 * untyped target field, which each method casts to the type it needs; calling a method whose role
 * does not match what target holds throws ClassCastException. The constructor or factory used
 * decides what target holds. For example, the Bundle constructor stores a copy of notification
 * data that the getRawString family reads, and parseSwitches stores a HashSet of engine flags that
 * toStringArray reads back. Other roles forward calls to a DartMessenger, post player events onto
 * a PlaybackController executor, build Sentry stack frames, create Glide model loaders and relay
 * menu callbacks to a presenter.
 */
package app.notifications;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPresenter;
import androidx.appcompat.view.menu.SubMenuBuilder;

import binding.ProviderPair;

import caching.CacheEntry;

import callbacks.LifecycleListener;

import checks.Preconditions;

import com.android.billingclient.api.ProxyBillingActivityV2;
import com.bumptech.glide.load.model.DataUrlLoader;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.UriLoader;
import com.bumptech.glide.load.model.UriLoader.LocalUriFetcherFactory;
import com.google.gson.internal.bind.TreeTypeAdapter;
import com.google.gson.reflect.TypeToken;

import components.Component;
import components.ComponentDefaults;
import components.ComponentFactory;
import components.ComponentHandle;
import components.Timer;

import contexts.ContextHolder;

import creation.Creator;

import dagger.internal.DoubleCheck;

import decoding.HeaderDecodedListener;

import envelopes.CachedEnvelopeSender;

import imaging.DecodeRequest;
import io.flutter.embedding.engine.dart.DartMessenger;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.BinaryMessenger.BinaryMessageHandler;
import io.flutter.plugin.common.BinaryMessenger.BinaryReply;
import io.flutter.plugin.common.BinaryMessenger.TaskQueue;
import io.flutter.plugin.common.BinaryMessenger.TaskQueueOptions;

import io.sentry.G0_2;
import io.sentry.ILogger;
import io.sentry.IScopes;
import io.sentry.IVersionDetector;
import io.sentry.SentryLevel;
import io.sentry.SentryOptions;
import io.sentry.android.core.P;
import io.sentry.android.core.SentryAndroidOptions;
import io.sentry.android.core.V_2;
import io.sentry.android.core.Z_2;
import io.sentry.b1_2;
import io.sentry.d0_2;
import io.sentry.util.LazyEvaluator;

import java.io.File;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.MissingFormatArgumentException;

import keys.KeySource;

import loading.AssetFetcherSource;
import loading.ResourceLoader;

import org.json.JSONArray;
import org.json.JSONException;

import pairs.ValuePair;

import playback.FloatChangeTask;
import playback.PlaybackController;
import playback.PositionChangeTask;
import playback.SizeChangeTask;

import androidx.media3.common.VideoFrameProcessingException;
import player.PlayerListener;

import provision.InstanceProvider;
import provision.ValueProvider;

import scheduling.ScheduledComponent;

import settings.CacheSettings;

import surface.SurfaceHolder;
import surface.SurfaceListener;


public class NotificationParams implements ActivityResultCallback, com.google.gson.u_2, com.google.gson.m_2, Creator, IVersionDetector, G0_2, ModelLoaderFactory, AssetFetcherSource, LocalUriFetcherFactory, InstanceProvider, MenuPresenter.Callback, LifecycleListener, PlayerListener, SurfaceListener, BinaryMessenger
{
    /**
     * Shared by every instance. log drops any message whose level is below it; the default of 0
     * lets every level through.
     */
    public static int logLevel;

    // Selects which of the combined roles this instance plays.
    public final int kind;
    /**
     * What this holds depends on the constructor or factory that built the instance, and each
     * method assumes one specific type.
     */
    public Object target;

    /**
     * Leaves target null, so it has to be assigned before any method that casts it is called.
     */
    public NotificationParams(int kind, boolean unused)
    {
        this.kind = kind;
    }

    /**
     * Turns Intent extras into "--name" or "--name=value" flags, producing kind 26 with a HashSet
     * target for toStringArray to read. Boolean extras default to false, so a missing extra adds
     * no flag.
     */
    public static NotificationParams parseSwitches(Intent intent)
    {
        ArrayList arrayList = new ArrayList();
        if (intent.getBooleanExtra("trace-startup", false))
        {
            arrayList.add("--trace-startup");
        }
        if (intent.getBooleanExtra("start-paused", false))
        {
            arrayList.add("--start-paused");
        }
        // A missing, zero or negative port adds nothing; 8181 becomes "--vm-service-port=8181".
        int port = intent.getIntExtra("vm-service-port", 0);
        if (port > 0)
        {
            arrayList.add("--vm-service-port=" + port);
        }
        if (intent.getBooleanExtra("disable-service-auth-codes", false))
        {
            arrayList.add("--disable-service-auth-codes");
        }
        if (intent.getBooleanExtra("endless-trace-buffer", false))
        {
            arrayList.add("--endless-trace-buffer");
        }
        if (intent.getBooleanExtra("use-test-fonts", false))
        {
            arrayList.add("--use-test-fonts");
        }
        if (intent.getBooleanExtra("enable-dart-profiling", false))
        {
            arrayList.add("--enable-dart-profiling");
        }
        if (intent.getBooleanExtra("profile-startup", false))
        {
            arrayList.add("--profile-startup");
        }
        if (intent.getBooleanExtra("enable-software-rendering", false))
        {
            arrayList.add("--enable-software-rendering");
        }
        if (intent.getBooleanExtra("skia-deterministic-rendering", false))
        {
            arrayList.add("--skia-deterministic-rendering");
        }
        if (intent.getBooleanExtra("trace-skia", false))
        {
            arrayList.add("--trace-skia");
        }
        // Only a non-null string adds a flag here, while trace-to-file and dart-flags are gated on
        // hasExtra alone.
        String allowlist = intent.getStringExtra("trace-skia-allowlist");
        if (allowlist != null)
        {
            arrayList.add("--trace-skia-allowlist=" + allowlist);
        }
        if (intent.getBooleanExtra("trace-systrace", false))
        {
            arrayList.add("--trace-systrace");
        }
        if (intent.hasExtra("trace-to-file"))
        {
            arrayList.add("--trace-to-file=" + intent.getStringExtra("trace-to-file"));
        }
        // The extra only has to be present for the flag to be added; its value is never read.
        if (intent.hasExtra("profile-microtasks"))
        {
            arrayList.add("--profile-microtasks");
        }
        // Three outcomes: an absent extra adds nothing, so the engine default applies, and a
        // present extra always adds an explicit true or false.
        if (intent.hasExtra("enable-impeller"))
        {
            if (intent.getBooleanExtra("enable-impeller", false))
            {
                arrayList.add("--enable-impeller=true");
            }
            else
            {
                arrayList.add("--enable-impeller=false");
            }
        }
        if (intent.getBooleanExtra("enable-vulkan-validation", false))
        {
            arrayList.add("--enable-vulkan-validation");
        }
        // Same three-way handling as enable-impeller: an absent extra adds nothing, and a present
        // one adds an explicit true or false.
        if (intent.hasExtra("enable-hcpp-and-surface-control"))
        {
            if (intent.getBooleanExtra("enable-hcpp-and-surface-control", false))
            {
                arrayList.add("--enable-hcpp-and-surface-control=true");
            }
            else
            {
                arrayList.add("--enable-hcpp-and-surface-control=false");
            }
        }
        if (intent.getBooleanExtra("dump-skp-on-shader-compilation", false))
        {
            arrayList.add("--dump-skp-on-shader-compilation");
        }
        if (intent.getBooleanExtra("cache-sksl", false))
        {
            arrayList.add("--cache-sksl");
        }
        if (intent.getBooleanExtra("purge-persistent-cache", false))
        {
            arrayList.add("--purge-persistent-cache");
        }
        if (intent.getBooleanExtra("verbose-logging", false))
        {
            arrayList.add("--verbose-logging");
        }
        if (intent.hasExtra("dart-flags"))
        {
            arrayList.add("--dart-flags=" + intent.getStringExtra("dart-flags"));
        }
        // Storing the flags in a HashSet drops their insertion order and collapses duplicates.
        NotificationParams notificationParams = new NotificationParams(26, false);
        notificationParams.target = new HashSet(arrayList);
        return notificationParams;
    }

    /**
     * Returns TRUE for a null or empty line, TRUE on the first include prefix match, FALSE on the
     * first exclude prefix match, and null when nothing matches. Includes are checked first, so a
     * line that matches both lists is TRUE. With includes ["com.app."], "com.app.Main" gives TRUE;
     * with excludes ["java."], "java.lang.Thread" gives FALSE.
     */
    public static Boolean matchPrefixes(String line, List includes, List excludes)
    {
        if (line == null)
        {
            return Boolean.TRUE;
        }
        if (!line.isEmpty())
        {
            for (String prefix : (List<String>) includes)
            {
                if (line.startsWith(prefix))
                {
                    return Boolean.TRUE;
                }
            }
            for (String prefix : (List<String>) excludes)
            {
                if (line.startsWith(prefix))
                {
                    return Boolean.FALSE;
                }
            }
        }
        else
        {
            return Boolean.TRUE;
        }
        return null;
    }

    // Digits, '#' and '*'.
    public static boolean isDialpadKey(int codePoint)
    {
        return 48 <= codePoint && codePoint <= 57 || codePoint == 35 || codePoint == 42;
    }

    public static boolean isNotification(Bundle bundle)
    {
        // True only when the short key "gcm.n.e" or its long form "gcm.notification.e" holds
        // exactly the string "1"; "true" or any other value gives false.
        return "1".equals(bundle.getString("gcm.n.e"))
                || "1".equals(bundle.getString("gcm.n.e".replace("gcm.n.", "gcm.notification.")));
    }

    public static String stripNotificationPrefix(String key)
    {
        // Removes the six-character short prefix, so "gcm.n.title" becomes "title"; long-form keys
        // come back unchanged.
        return key.startsWith("gcm.n.") ? key.substring(6) : key;
    }

    /**
     * Checks only on SDK 26 to 28 and returns at once on any other level. The grant passes only
     * when the caller is the provider's own package; a null or different calling package throws
     * SecurityException.
     */
    public final void checkUriPermissionGrant(V_2 provider)
    {
        ((P) this.target).getClass();
        int sdk = Build.VERSION.SDK_INT;
        if (sdk < 26 || sdk > 28)
        {
            return;
        }
        String callingPackage = provider.getCallingPackage();
        String packageName = provider.getContext().getPackageName();
        if (callingPackage != null && callingPackage.equals(packageName))
        {
            return;
        }
        throw new SecurityException("Provider does not allow for granting of Uri permissions");
    }

    /**
     * Decodes through ImageDecoder with a header listener that receives this instance. An
     * IOException is logged and turns into null, and any other exception propagates.
     */
    public final Bitmap decodeImage(ByteBuffer byteBuffer, DecodeRequest request)
    {
        ImageDecoder.Source source = ImageDecoder.createSource(byteBuffer);
        try
        {
            return ImageDecoder.decodeBitmap(source, new HeaderDecodedListener(this));
        }
        catch (IOException e)
        {
            Log.e("FlutterImageDecoderImplDefault", "Failed to decode image", e);
            return null;
        }
    }

    @Override
    public final Object create()
    {
        // The target has to be a ValuePair holding CacheSettings first and KeySource second. Each
        // call builds a new CacheEntry.
        ValuePair pair = (ValuePair) this.target;
        return new CacheEntry((CacheSettings) pair.first, (KeySource) pair.second);
    }

    public final Object D(com.google.gson.o_2 element, Class cls)
    {
        // The getClass call throws NullPointerException when the adapter's c field is null, before
        // a TypeToken is built from cls.
        com.google.gson.j_2 gson = ((TreeTypeAdapter) this.target).c;
        gson.getClass();
        TypeToken typeReference = new TypeToken(cls);
        return gson.b(element, typeReference);
    }

    @Override
    public final void flushQueue()
    {
        // Work runs on the controller's executor instead of the calling thread, so it finishes
        // after this method returns.
        PlaybackController controller = (PlaybackController) this.target;
        controller.executor.execute(new io.sentry.logger.c_2(this, 11));
    }

    /**
     * True for "1", or for "true" in any letter case, since Boolean.parseBoolean ignores case. A
     * missing key yields null, which gives false.
     */
    public final boolean getBoolean(String str)
    {
        String rawString = getRawString(str);
        return "1".equals(rawString) || Boolean.parseBoolean(rawString);
    }

    /**
     * Returns null for a missing or empty value. A value that does not parse, such as "3.5", logs
     * a warning naming the short key and returns null; "3" gives 3.
     */
    public final Integer getInteger(String str)
    {
        String rawString = getRawString(str);
        if (TextUtils.isEmpty(rawString))
        {
            return null;
        }
        try
        {
            return Integer.parseInt(rawString);
        }
        catch (NumberFormatException unused)
        {
            Log.w("NotificationParams", "Couldn't parse value of " + stripNotificationPrefix(str) + "(" + rawString + ") into an int");
            return null;
        }
    }

    /**
     * Returns null for a missing or empty value, and also for malformed JSON after a warning, so
     * callers treat bad input the same as an absent key.
     */
    public final JSONArray getJsonArray(String str)
    {
        String rawString = getRawString(str);
        if (TextUtils.isEmpty(rawString))
        {
            return null;
        }
        try
        {
            return new JSONArray(rawString);
        }
        catch (JSONException e)
        {
            Log.w("NotificationParams", "Malformed JSON for key " + stripNotificationPrefix(str) + ": " + rawString + ", falling back to default");
            return null;
        }
    }

    /**
     * Expects a JSON array of exactly three entries: a color string for Color.parseColor, then two
     * integers. For example, ["#FF0000",100,200] yields {parsed color, 100, 200}. Any other
     * length, a color string parseColor rejects, or a color that parses to -16777216 logs a
     * warning and returns null.
     */
    public final int[] getLightSettings()
    {
        JSONArray jsonArray = getJsonArray("gcm.n.light_settings");
        if (jsonArray == null)
        {
            return null;
        }
        int[] settings = new int[3];
        try
        {
            if (jsonArray.length() != 3)
            {
                throw new JSONException("lightSettings don't have all three fields");
            }
            int color = Color.parseColor(jsonArray.optString(0));
            if (color == -16777216)
            {
                throw new IllegalArgumentException("Transparent color is invalid");
            }
            settings[0] = color;
            // optInt yields 0 for a non-numeric entry instead of throwing, so only the color entry
            // can make the array invalid.
            settings[1] = jsonArray.optInt(1);
            settings[2] = jsonArray.optInt(2);
            return settings;
        }
        catch (JSONException unused)
        {
            Log.w("NotificationParams", "LightSettings is invalid: " + jsonArray + ". Skipping setting LightSettings");
            return null;
        }
        catch (IllegalArgumentException e)
        {
            Log.w("NotificationParams", "LightSettings is invalid: " + jsonArray + ". " + e.getMessage() + ". Skipping setting LightSettings");
            return null;
        }
    }

    /**
     * Reads the key with "_loc_args" appended and turns each element into a string with optString.
     * The result is returned as Object[] so it can be passed straight to Resources.getString as
     * format arguments.
     */
    public final Object[] getLocArgs(String str)
    {
        JSONArray jsonArray = getJsonArray(str.concat("_loc_args"));
        if (jsonArray == null)
        {
            return null;
        }
        int length = jsonArray.length();
        String[] args = new String[length];
        for (int i = 0; i < length; i++)
        {
            args[i] = jsonArray.optString(i);
        }
        return args;
    }

    /**
     * Looks up the key with "_loc_key" appended, so the short and long prefix fallback of
     * getRawString applies here as well.
     */
    public final String getLocKey(String str)
    {
        return getRawString(str.concat("_loc_key"));
    }

    /**
     * Same null handling as getInteger, but parses as a long, so values beyond the int range are
     * kept.
     */
    public final Long getEventTime()
    {
        String rawString = getRawString("gcm.n.event_time");
        if (TextUtils.isEmpty(rawString))
        {
            return null;
        }
        try
        {
            return Long.parseLong(rawString);
        }
        catch (NumberFormatException unused)
        {
            Log.w("NotificationParams", "Couldn't parse value of " + stripNotificationPrefix("gcm.n.event_time") + "(" + rawString + ") into a long");
            return null;
        }
    }

    /**
     * packageName is the package that holds the string resource. A non-empty literal
     * value wins over localization. If there is no literal, the "_loc_key" resource is looked up
     * and formatted with the "_loc_args" values. A missing resource or a missing format argument
     * yields null. Other formatting exceptions propagate.
     */
    public final String getLocalized(Resources resources, String packageName, String key)
    {
        String rawString = getRawString(key);
        if (!TextUtils.isEmpty(rawString))
        {
            return rawString;
        }
        String locKey = getLocKey(key);
        if (TextUtils.isEmpty(locKey))
        {
            return null;
        }
        // getIdentifier returns 0 when the package has no string resource with that name.
        int identifier = resources.getIdentifier(locKey, "string", packageName);
        if (identifier == 0)
        {
            // Builds "<key>_loc_key" so the warning can show the short form of the localization
            // key.
            StringBuilder sb = new StringBuilder("");
            sb.append(key);
            sb.append("_loc_key");
            Log.w("NotificationParams", stripNotificationPrefix(sb.toString()) + " resource not found: " + key + " Default value will be used.");
            return null;
        }
        // With no "_loc_args" entry, the resource text is returned without formatting.
        Object[] locArgs = getLocArgs(key);
        if (locArgs == null)
        {
            return resources.getString(identifier);
        }
        try
        {
            return resources.getString(identifier, locArgs);
        }
        catch (MissingFormatArgumentException e)
        {
            Log.w("NotificationParams", "Missing format argument for " + stripNotificationPrefix(key) + ": " + Arrays.toString(locArgs) + " Default value will be used.", e);
            return null;
        }
    }

    /**
     * Returns null for a null or empty array. Null elements are skipped. Frames whose class starts
     * with "io.sentry." are dropped unless includeSentryFrames is set or the class is under "io.sentry.samples." or
     * "io.sentry.mobile.". Collection stops at 100 frames counted from index 0, so the innermost
     * calls are kept.
     */
    public final ArrayList buildStackFrames(StackTraceElement[] stackTraceElements, boolean includeSentryFrames)
    {
        if (stackTraceElements == null || stackTraceElements.length <= 0)
        {
            return null;
        }
        ArrayList arrayList = new ArrayList();
        int i = 0;
        while (true)
        {
            // The guard above ensures at least one element, so starting at index 0 is always in
            // bounds.
            StackTraceElement stackTraceElement = stackTraceElements[i];
            if (stackTraceElement != null)
            {
                String className = stackTraceElement.getClassName();
                if (includeSentryFrames || !className.startsWith("io.sentry.") || className.startsWith("io.sentry.samples.") || className.startsWith("io.sentry.mobile."))
                {
                    io.sentry.protocol.r_2 frame = new io.sentry.protocol.r_2();
                    SentryOptions sentryOptions = (SentryOptions) this.target;
                    // The in-app flag comes from matchPrefixes, so it stays null when the class
                    // matches neither the include list nor the exclude list.
                    frame.F = matchPrefixes(className, sentryOptions.getInAppIncludes(), sentryOptions.getInAppExcludes());
                    frame.A = className;
                    frame.z = stackTraceElement.getMethodName();
                    frame.y = stackTraceElement.getFileName();
                    // A negative line number, as getLineNumber reports for unknown or native
                    // lines, is left unset on the frame.
                    if (stackTraceElement.getLineNumber() >= 0)
                    {
                        frame.B = stackTraceElement.getLineNumber();
                    }
                    frame.H = stackTraceElement.isNativeMethod();
                    arrayList.add(frame);
                    // Only frames that were added count toward the limit of 100; null or filtered
                    // elements do not.
                    if (arrayList.size() >= 100)
                    {
                        break;
                    }
                }
            }
            i++;
            if (i >= stackTraceElements.length)
            {
                break;
            }
        }
        // The input lists the innermost call first, and reversing puts the outermost collected
        // frame first. With 150 unfiltered elements, elements 0 to 99 are kept, and element 99
        // ends up first while element 0 ends up last.
        Collections.reverse(arrayList);
        return arrayList;
    }

    public final String getRawString(String key)
    {
        // If the short key is present, it wins over the long form. If neither form is present,
        // getString returns null.
        Bundle bundle = (Bundle) this.target;
        // Falls back to the long "gcm.notification." form of the key.
        if (!bundle.containsKey(key) && key.startsWith("gcm.n."))
        {
            String longKey = key;
            if (key.startsWith("gcm.n.")) {
                longKey = key.replace("gcm.n.", "gcm.notification.");
            }
            if (bundle.containsKey(longKey)) {
                key = longKey;
            }
        }
        // Bundle.getString returns null when the stored value is not a String, so typed extras
        // read as missing.
        return bundle.getString(key);
    }

    /**
     * Needs at least two entries, so an array such as [500] is rejected. [0,200,100] yields
     * {0,200,100}. A non-numeric entry becomes 0 through optLong.
     */
    public final long[] getVibrateTimings()
    {
        JSONArray jsonArray = getJsonArray("gcm.n.vibrate_timings");
        if (jsonArray == null)
        {
            return null;
        }
        try
        {
            if (jsonArray.length() <= 1)
            {
                throw new JSONException("vibrateTimings have invalid length");
            }
            int length = jsonArray.length();
            long[] timings = new long[length];
            for (int i = 0; i < length; i++)
            {
                timings[i] = jsonArray.optLong(i);
            }
            return timings;
        }
        catch (JSONException | NumberFormatException unused)
        {
            Log.w("NotificationParams", "User defined vibrateTimings is invalid: " + jsonArray + ". Skipping setting vibrateTimings.");
            return null;
        }
    }

    @Override
    public final boolean j()
    {
        // The result comes only from the fatal logger held by the SentryAndroidOptions target.
        return b1_2.d().c(((SentryAndroidOptions) this.target).getFatalLogger());
    }

    /**
     * target is used as the log tag. Levels 0 to 3 map to verbose, info, warning and error. A
     * level below logLevel is dropped, and a level above 3 passes the threshold but logs nothing.
     * With logLevel 2, log(1, ...) is dropped and log(3, ...) goes out as an error.
     */
    public final void log(int level, Exception e, String s) {
        String tag = (String) target;
        if (logLevel <= level) {
            if (level != 0) {
                if (level == 1) {
                    Log.i(tag, s, e);
                    return;
                }
                if (level == 2) {
                    Log.w(tag, s, e);
                    return;
                }
                if (level != 3) {
                    return;
                }
                Log.e(tag, s, e);
            } else {
                Log.v(tag, s, e);
            }
        }
    }

    /**
     * Sent at level 0, so it appears only while logLevel is 0 or lower.
     */
    public final void logDebug(String s) {
        log(0, null, s);
    }

    public final void logInfo(String s) {
        log(1, null, s);
    }

    @Override
    public final void onStart()
    {
    }

    public final Bundle stripNonSentryKeys()
    {
        Bundle original;
        // Copies the bundle and keeps only keys starting with "google.c.a." plus "from". The loop
        // walks the original's key set while removing keys from the copy, so the set being
        // iterated is never modified.
        Bundle bundle = new Bundle(original = (Bundle) this.target);
        for (String key : original.keySet())
        {
            if (!key.startsWith("google.c.a.") && !key.equals("from"))
            {
                bundle.remove(key);
            }
        }
        return bundle;
    }

    @Override
    public final void dispatchEvent(VideoFrameProcessingException event)
    {
        PlaybackController scope = (PlaybackController) this.target;
        // Posts the event to the controller's executor, so listeners see it asynchronously.
        scope.executor.execute(new Z_2(29, scope, event));
    }

    public com.google.gson.o_2 X(Object obj)
    {
        return ((TreeTypeAdapter) this.target).c.j(obj);
    }

    /**
     * Only works on the HashSet built by parseSwitches. The order of the returned flags is
     * unspecified.
     */
    public final String[] toStringArray() {
        HashSet set = (HashSet) target;
        return (String[]) set.toArray(new String[set.size()]);
    }

    @Override
    public void onConfigChanged(int a) {
    }

    @Override
    public final void onMenuClosed(MenuBuilder menuC, boolean z)
    {
        // Closing a submenu closes its whole root menu first, and then the close is forwarded to
        // the presenter's callback when one is set.
        if (menuC instanceof SubMenuBuilder)
        {
            ((SubMenuBuilder) menuC).parentMenu.getRootMenu().close(false);
        }
        MenuPresenter.Callback menuPresenterCallback = ((androidx.appcompat.widget.b_2) this.target).z;
        if (menuPresenterCallback != null)
        {
            menuPresenterCallback.onMenuClosed(menuC, z);
        }
    }

    @Override
    public final void onSizeChanged(int width, int height)
    {
        PlaybackController scope = (PlaybackController) this.target;
        // Posts the new size to the executor; nothing is stored on the controller synchronously.
        scope.executor.execute(new SizeChangeTask(this, width, height, 0));
    }

    @Override
    public final void onPositionChanged(long position, boolean flag)
    {
        // A position of 0 sets positionReset, and nothing in this method clears it again.
        if (position == 0L)
        {
            ((PlaybackController) this.target).positionReset = true;
        }
        PlaybackController scope = (PlaybackController) this.target;
        // The position is stored on the calling thread before the task is posted, so the
        // controller holds the new value before the queued task runs.
        scope.position = position;
        scope.executor.execute(new PositionChangeTask(this, position, flag, 0));
    }

    @Override
    public void onTrimMemory(int level) {
    }

    @Override
    public final void onOfferResult(Object offerResult)
    {
        ProxyBillingActivityV2 activity = (ProxyBillingActivityV2) this.target;
        ActivityResult result = (ActivityResult) offerResult;
        activity.getClass();
        Intent data = result.data;
        // The billing response code is derived from the result's data Intent, which can be null.
        int code = com.google.android.gms.internal.play_billing.u_2.e(data, "ProxyBillingActivityV2").a;
        ResultReceiver resultReceiver = activity.S;
        if (resultReceiver != null)
        {
            // The receiver gets the billing code and the Intent extras, or null extras when there
            // is no data Intent.
            resultReceiver.send(code, data == null ? null : data.getExtras());
        }
        int resultCode = result.resultCode;
        // Any result code other than RESULT_OK, or a nonzero billing code, is logged.
        if (resultCode != Activity.RESULT_OK || code != 0)
        {
            com.google.android.gms.internal.play_billing.u_2.h("ProxyBillingActivityV2", "External offer dialog finished with resultCode: " + resultCode + " and billing's responseCode: " + code);
        }
        // The proxy activity finishes in every case, whether or not the dialog result was logged.
        activity.finish();
    }

    @Override
    public final boolean onSubMenuSelected(MenuBuilder menuC)
    {
        androidx.appcompat.widget.b_2 presenter = (androidx.appcompat.widget.b_2) this.target;
        // Returns false without forwarding when the menu is the same object the presenter already
        // holds. Otherwise the menu must be a SubMenuBuilder, and the result comes from the
        // presenter's callback, or false when no callback is set.
        if (menuC == presenter.x)
        {
            return false;
        }
        ((SubMenuBuilder) menuC).menuItem.getClass();
        presenter.getClass();
        MenuPresenter.Callback menuPresenterCallback = presenter.z;
        if (menuPresenterCallback != null)
        {
            return menuPresenterCallback.onSubMenuSelected(menuC);
        }
        return false;
    }

    @Override
    public void release()
    {
        ((PlaybackController) this.target).release();
    }

    /**
     * A null reply means no response is delivered back to the sender.
     */
    @Override
    public final void sendMessage(String str, ByteBuffer byteBuffer) {
        ((DartMessenger) this.target).send(str, byteBuffer, null);
    }

    @Override
    public final CachedEnvelopeSender q(IScopes scopes, SentryOptions sentryOptions)
    {
        // Both arguments have to be non-null. A sender is built only when the target's cache
        // directory path is non-null and passes the G0_2.B check against the options' logger;
        // otherwise an error is logged and null is returned.
        io.sentry.util.a_2.s(scopes, "Scopes are required");
        io.sentry.util.a_2.s(sentryOptions, "SentryOptions is required");
        String cacheDirPath = ((io.sentry.android.core.q_2) this.target).n.getCacheDirPath();
        if (cacheDirPath != null && G0_2.B(cacheDirPath, sentryOptions.getLogger()))
        {
            io.sentry.v_2 options = new io.sentry.v_2(scopes, sentryOptions.getSerializer(), sentryOptions.getLogger(), sentryOptions.getFlushTimeoutMillis(), sentryOptions.getMaxQueueSize());
            ILogger logger = sentryOptions.getLogger();
            File file = new File(cacheDirPath);
            return new CachedEnvelopeSender(cacheDirPath, logger, options, file);
        }
        sentryOptions.getLogger().B(SentryLevel.ERROR, "No cache dir path is defined in options.");
        return null;
    }

    @Override
    public void sendMessageWithReply(String s, ByteBuffer byteBuffer, BinaryReply reply) {
        ((DartMessenger) this.target).send(s, byteBuffer, reply);
    }

    @Override
    public TaskQueue acquireView(TaskQueueOptions queueOptions)
    {
        return ((DartMessenger) this.target).createQueue(queueOptions);
    }

    @Override
    public com.bumptech.glide.load.data.e_2 createAssetFetcher(AssetManager assetManager, String str) {
        return new com.bumptech.glide.load.data.k(assetManager, str, 0);
    }

    @Override
    public com.bumptech.glide.load.data.e_2 createContentFetcher(Uri uri) {
        return new com.bumptech.glide.load.data.a_2(
            (ContentResolver) this.target,
            uri,
            0
        );
    }

    /**
     * The loader depends on kind: 14 wraps the AssetManager target, 15 pairs the Resources target
     * with the registry's Uri to AssetFileDescriptor loader, 16 builds a UriLoader using this
     * instance as its fetcher factory, and any other kind casts target for a DataUrlLoader.
     */
    @Override
    public ModelLoader createFactory(MultiModelLoaderFactory registry) {
        switch (kind) {
            case 14:
                return new ResourceLoader(0, (AssetManager) this.target, this);
            case 15:
                return new ResourceLoader((Resources) this.target, registry.build(Uri.class, AssetFileDescriptor.class));
            case 16:
                return new UriLoader(this);
            default:
                return new DataUrlLoader((io.flutter.plugin.editing.i_2) this.target);
        }
    }

    /**
     * Stores the surface directly on the holder; clearSurface sets it back to null.
     */
    @Override
    public final void setSurface(io.flutter.embedding.engine.renderer.k surface) {
        ((SurfaceHolder) this.target).renderSurface = surface;
    }

    @Override
    public final void clearSurface() {
        ((SurfaceHolder) this.target).renderSurface = null;
    }

    @Override
    public void setMessageHandler(String str, BinaryMessageHandler messageHandler) {
        ((DartMessenger) this.target).setHandler(str, messageHandler, null);
    }

    @Override
    public final void setChannelHandler(String str, BinaryMessageHandler messageHandler, TaskQueue taskQueue) {
        ((DartMessenger) target).setHandler(str, messageHandler, taskQueue);
    }

    /**
     * Each call takes a value from the provider and wraps it in a new ComponentHandle.
     */
    @Override
    public final Object getPlatformView() {
        ValueProvider provider = (ValueProvider) this.target;
        return new ComponentHandle((Component) provider.get());
    }

    /**
     * Caches one direct ShortBuffer per name in the LinkedHashMap target and reuses it whenever
     * its capacity is at least i. Each short needs 2 bytes, so i=480 allocates 960 bytes. A later
     * call with i=240 reuses that buffer with its limit set to 240, while i=960 allocates a larger
     * buffer and replaces the map entry.
     */
    public final ShortBuffer getShortBuffer(int i, String str)
    {
        LinkedHashMap map = (LinkedHashMap) this.target;
        Buffer buffer = (Buffer) map.get(str);
        if (buffer == null || ((ShortBuffer) buffer).capacity() < i)
        {
            buffer = ByteBuffer.allocateDirect(i * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        }
        Preconditions.checkNotNull(buffer);
        ShortBuffer shortBuffer = (ShortBuffer) buffer;
        // clear resets the position to 0 before the limit is set, so callers always get a window
        // of exactly i values starting at 0.
        shortBuffer.clear();
        shortBuffer.limit(i);
        map.put(str, buffer);
        return shortBuffer;
    }

    @Override
    public final void setTextScaleFactor(float f) {
        PlaybackController scope = (PlaybackController) this.target;
        // The scale factor reaches the controller only through the executor, not synchronously.
        scope.executor.execute(new FloatChangeTask(this, f, 0));
    }

    /**
     * General constructor: the caller supplies whatever target the chosen kind's methods will cast
     * to.
     */
    public NotificationParams(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Kinds 10, 11 and 19 build their own targets. Any other kind gets an empty LinkedHashMap,
     * which is the map getShortBuffer expects.
     */
    public NotificationParams(int kind) {
        this.kind = kind;
        switch (kind) {
            case 10:
                this.target = new P(d0_2.i);
                return;
            case 11:
                this.target = new LazyEvaluator(new io.sentry.android.core.Y_2(5));
                return;
            case 19:
                this.target = new io.flutter.plugin.editing.i_2(9);
                return;
            default:
                this.target = new LinkedHashMap();
                return;
        }
    }

    /**
     * Kind 18 builds a provider graph in which each node is wrapped by DoubleCheck, so each one is
     * created at most once. The same component provider feeds both the editing provider and the
     * pair, so both see one instance. Any other kind just holds a ContextHolder.
     */
    public NotificationParams(Context context, int kind) {
        this.kind = kind;
        switch (kind) {
            case 18:
                ContextHolder contextHolder = new ContextHolder(context, 5, false);
                DoubleCheck sourceProvider = DoubleCheck.of(ComponentDefaults.sourceProvider);
                Timer timer = ComponentDefaults.timer;
                ScheduledComponent scheduled = new ScheduledComponent(contextHolder, timer);
                DoubleCheck componentProvider = DoubleCheck.of(new ComponentFactory(contextHolder, sourceProvider, scheduled, 1));
                DoubleCheck editingProvider = DoubleCheck.of(new io.flutter.plugin.editing.i_2(componentProvider, 12));
                DoubleCheck pairProvider = DoubleCheck.of(new ProviderPair(21, componentProvider, editingProvider));
                this.target = pairProvider;
                return;
            default:
                this.target = new ContextHolder(context, 2, false);
                return;
        }
    }

    /**
     * Fixes kind 13 and rejects null. Storing a copy means later changes to the caller's Bundle do
     * not reach the getRawString family.
     */
    public NotificationParams(Bundle bundle) {
        this.kind = 13;
        if (bundle == null) {
            throw new NullPointerException("data");
        }
        this.target = new Bundle(bundle);
    }

}
