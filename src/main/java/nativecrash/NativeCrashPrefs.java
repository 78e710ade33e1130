/*
 * Records the time ranges during which a project was opted out, in private shared preferences
 * keyed by the project token. An open interval is a single start time under the "optOutSince" key;
 * closeOptOutInterval turns it into a closed range, appends it to the stored list and saves the
 * result. The list is stored as text of the form "start:end;start:end". mergeIntervals caps the
 * list's length, and SelectorFunction case 0 formats each range. All reads and writes in
 * closeOptOutInterval run under one static lock.
 */
package nativecrash;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.LongProgression;
import kotlin.ranges.LongRange;
import kotlin.text.StringsKt;

public final class NativeCrashPrefs {
    /**
     * Upper bound on stored intervals; mergeIntervals folds ranges only once a list grows past it.
     */
    private static final int MAX_STORED_INTERVAL_COUNT = 32;
    /**
     * Static, so every instance shares it, even instances for different project tokens, and all
     * their closes are serialized.
     */
    public static final Object LOCK = new Object();

    /**
     * Holds the start time of the interval that is still open; while this key is absent, there is
     * no open interval.
     */
    public final String optOutSinceKey;
    /**
     * Holds the serialized closed intervals for this project.
     */
    public final String optOutIntervalsKey;
    public final SharedPreferences prefs;

    /**
     * @param context context used to open the preferences.
     * @param projectToken project token isolating the state per project.
     */
    public NativeCrashPrefs(Context context, String projectToken) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(projectToken, "projectToken");
        Intrinsics.checkNotNullParameter(context, "<this>");
        // Mode 0 is Context.MODE_PRIVATE; one preferences file serves all projects, and the token
        // suffix on each key keeps their state apart.
        SharedPreferences plainPrefs = context.getSharedPreferences("posthog-native-crash", 0);
        Intrinsics.checkNotNullExpressionValue(plainPrefs, "getSharedPreferences(...)");
        prefs = plainPrefs;
        optOutSinceKey = "optOutSince:" + projectToken;
        optOutIntervalsKey = "optOutIntervals:" + projectToken;
    }

    /**
     * Closes the currently open opt-out interval, if any.
     *
     * @param closeTime time closing the interval.
     */
    public final void closeOptOutInterval(long closeTime) {
        synchronized (LOCK) {
            Long optingOutIntervalOrNull;
            if (prefs.contains(optOutSinceKey)) {
                optingOutIntervalOrNull = Long.valueOf(prefs.getLong(optOutSinceKey, 0L));
            } else {
                optingOutIntervalOrNull = null;
            }
            // With no open interval, closing does nothing and writes nothing.
            if (optingOutIntervalOrNull == null) {
                return;
            }
            // Min and max make the range valid whichever time is earlier: since 500 and close 300
            // give 300..500.
            LongRange closedInterval = new LongRange(
                Math.min(optingOutIntervalOrNull.longValue(), closeTime),
                Math.max(optingOutIntervalOrNull.longValue(), closeTime)
            );

            List storedIntervals = parseIntervals(prefs.getString(optOutIntervalsKey, null));
            List combinedIntervals = CollectionsKt.plus(storedIntervals, CollectionsKt.listOf(closedInterval));
            List prunedIntervals = mergeIntervals(combinedIntervals);

            // The arguments are separator ";", empty prefix and postfix, and limit -1 (no
            // truncation); each range is formatted as "first:last". The open-interval key is
            // removed in the same edit as the list is written.
            SharedPreferences.Editor editor = prefs.edit().putString(optOutIntervalsKey,
                CollectionsKt.joinToString(prunedIntervals, ";", "", "",
                    -1, "...", new SelectorFunction(0))
                ).remove(optOutSinceKey);
            Intrinsics.checkNotNullExpressionValue(editor, "remove(...)");
            // commit writes synchronously, so a failed write surfaces here as an exception, raised
            // inside the lock.
            if (!editor.commit()) {
                throw new IllegalStateException("the native crash preferences could not be written");
            }
        }
    }

    /**
     * Returns an empty list for null input. An entry whose first or second bound is missing or not
     * a number is dropped, and parts after the second are ignored. For example, "1:5;x:3;7;2:4:9"
     * gives [1..5, 2..4]. An empty string also yields an empty list, and bounds are not reordered.
     */
    public static List parseIntervals(String raw) {
        if (raw != null) {
            ArrayList parsedIntervals = new ArrayList();
            for (String part : StringsKt.split(raw, new char[]{';'}, false, 0)) {
                List boundaries = StringsKt.split(part, new char[]{':'}, false, 0);
                String startString = (String) CollectionsKt.getOrNull(boundaries, 0);
                Long startBound = startString != null ? StringsKt.toLongOrNull(startString) : null;
                String endString = (String) CollectionsKt.getOrNull(boundaries, 1);
                Long endBound = endString != null ? StringsKt.toLongOrNull(endString) : null;
                LongRange interval = null;
                if (startBound != null && endBound != null) {
                    interval = new LongRange(startBound, endBound);
                }
                if (interval != null) {
                    parsedIntervals.add(interval);
                }
            }
            return parsedIntervals;
        }
        return CollectionsKt.emptyList();
    }

    // Once more than MAX_STORED_INTERVAL_COUNT intervals are stored, the first two are folded into one.
    public static List mergeIntervals(List merged) {
        // Returns the same list object when it is at or under the cap.
        if (merged.size() <= MAX_STORED_INTERVAL_COUNT) {
            return merged;
        }
        // The two ranges are folded even if they are far apart, so any gap between them becomes
        // covered. [1..5] and [10..12] become [1..12]. Because each close appends exactly one
        // range, one fold brings 33 ranges back to 32.
        LongProgression first = (LongRange) merged.get(0);
        LongProgression second = (LongRange) merged.get(1);
        LongRange combined = new LongRange(
            Math.min(first.getFirst(), second.getFirst()),
            Math.max(first.getLast(), second.getLast())
        );
        return CollectionsKt.plus(CollectionsKt.listOf(combined),
            CollectionsKt.drop(merged, 2));
    }

}
