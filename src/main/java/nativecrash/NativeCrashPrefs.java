package nativecrash;

import U7.l_2;
import U7.t_2;

import android.content.Context;
import android.content.SharedPreferences;

import i8.i_2;

import java.util.ArrayList;
import java.util.List;

import o8.g;

import r8.p_2;

public final class NativeCrashPrefs {
    private static final int MAX_STORED_INTERVAL_COUNT = 32;
    public static final Object LOCK = new Object();

    public final String optOutSinceKey;
    public final String optOutIntervalsKey;
    public final SharedPreferences prefs;

    /**
     * @param context context used to open the preferences.
     * @param projectToken project token isolating the state per project.
     */
    public NativeCrashPrefs(Context context, String projectToken) {
        i_2.f(context, "context");
        i_2.f(projectToken, "projectToken");
        i_2.f(context, "<this>");
        SharedPreferences plainPrefs = context.getSharedPreferences("posthog-native-crash", 0);
        i_2.e(plainPrefs, "getSharedPreferences(...)");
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
            if (optingOutIntervalOrNull == null) {
                return;
            }
            o8.i_2 closedInterval = new o8.i_2(
                Math.min(optingOutIntervalOrNull.longValue(), closeTime),
                Math.max(optingOutIntervalOrNull.longValue(), closeTime)
            );

            List storedIntervals = parseIntervals(prefs.getString(optOutIntervalsKey, null));
            ArrayList combinedIntervals = l_2.a0(S8.a_2.s(closedInterval), storedIntervals);
            List prunedIntervals = mergeIntervals(combinedIntervals);

            SharedPreferences.Editor editor = prefs.edit().putString(optOutIntervalsKey,
                l_2.X(prunedIntervals, ";", null, null,
                    new SelectorFunction(0), 30)
                ).remove(optOutSinceKey);
            i_2.e(editor, "remove(...)");
            if (!editor.commit()) {
                throw new IllegalStateException("the native crash preferences could not be written");
            }
        }
    }

    public static List parseIntervals(String raw) {
        if (raw != null) {
            ArrayList parsedIntervals = new ArrayList();
            for (String part : (Iterable<String>) r8.i_2.W(raw, new char[]{';'})) {
                List boundaries = r8.i_2.W(part, new char[]{':'});
                String startString = (String) l_2.U(0, boundaries);
                Long startBound = startString != null ? p_2.x(startString) : null;
                String endString = (String) l_2.U(1, boundaries);
                Long endBound = endString != null ? p_2.x(endString) : null;
                o8.i_2 interval = null;
                if (startBound != null && endBound != null) {
                    interval = new o8.i_2(startBound, endBound);
                }
                if (interval != null) {
                    parsedIntervals.add(interval);
                }
            }
            return parsedIntervals;
        }
        return t_2.i;
    }

    // Once more than MAX_STORED_INTERVAL_COUNT intervals are stored, the first two are folded into one.
    public static List mergeIntervals(ArrayList merged) {
        if (merged.size() <= MAX_STORED_INTERVAL_COUNT) {
            return merged;
        }
        g first = (o8.i_2) merged.get(0);
        g second = (o8.i_2) merged.get(1);
        o8.i_2 combined = new o8.i_2(
            Math.min(first.i, second.i),
            Math.max(first.n, second.n)
        );
        return l_2.a0(l_2.P(2, merged),
            S8.a_2.s(combined));
    }

}
