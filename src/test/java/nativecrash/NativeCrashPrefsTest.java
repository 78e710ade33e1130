/*
 * Tests how NativeCrashPrefs records opt-out intervals and what SelectorFunction's numbered kinds
 * each return. Intervals are stored as start:end pairs joined by ';' under a key ending in the
 * token. Closing an open interval appends it, drops an entry it cannot parse, removes optOutSince,
 * and keeps 32 entries by merging the oldest two. The second test calls each kind through run with
 * a chosen input and checks its result or side effect, such as a log line under a tag.
 */
package nativecrash;

import static org.junit.Assert.*;

import android.content.SharedPreferences;
import com.posthog.PostHogEvent;
import com.posthog.surveys.SurveyAppearancePosition;
import java.lang.reflect.Field;
import java.util.*;
import kotlin.Unit;
import kotlin.sequences.SequencesKt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NativeCrashPrefsTest {
    private static Object run(int kind, Object p) {
        return new SelectorFunction(kind).invoke(p);
    }

    @Test
    public void closedIntervalsAreAppendedAndTheOldestTwoFolded() {
        NativeCrashPrefs prefs = new NativeCrashPrefs(RuntimeEnvironment.getApplication(), "tok");
        SharedPreferences file = prefs.prefs;
        // No optOutSince is stored yet, so closing writes no interval list.
        prefs.closeOptOutInterval(50);
        assertFalse(file.contains("optOutIntervals:tok"));
        // The entry x is not a start:end pair and is gone once the list is rewritten.
        file.edit().putString("optOutIntervals:tok", "1:2;x;3:4").putLong("optOutSince:tok", 90).commit();
        // The new entry combines optOutSince and the closing time: since 90 and close at 60 gives
        // 60:90.
        prefs.closeOptOutInterval(60);
        assertEquals("1:2;3:4;60:90", file.getString("optOutIntervals:tok", null));
        assertFalse(file.contains("optOutSince:tok"));

        StringBuilder full = new StringBuilder("1:2");
        // This makes 32 entries, 1:2 followed by 10:15, 20:25 and so on up to 310:315, so closing
        // one more would make 33.
        for (int i = 1; i < 32; i++) full.append(';').append(i * 10).append(':').append(i * 10 + 5);
        file.edit().putString("optOutIntervals:tok", full.toString()).putLong("optOutSince:tok", 500).commit();
        prefs.closeOptOutInterval(600);
        List<?> stored = NativeCrashPrefs.parseIntervals(file.getString("optOutIntervals:tok", null));
        assertEquals(32, stored.size());
        // The oldest two, 1:2 and 10:15, merge into 1:15, and 500:600 is appended last, so the
        // count stays at 32; run(0, …) turns a parsed entry back into its text.
        assertEquals(List.of("1:15", "20:25", "500:600"), List.of(run(0, stored.get(0)), run(0, stored.get(1)), run(0, stored.get(31))));
        // A null stored string parses to an empty list.
        assertEquals(List.of(), NativeCrashPrefs.parseIntervals(null));
    }

    /**
     * A class with exactly one private int field, giving the reflection kinds a known target.
     */
    static class Walk {
        private int hidden;
    }

    @Test
    public void selectorKindsDoTheirOneStep() throws Exception {
        Field hidden = Walk.class.getDeclaredField("hidden");
        // Kind 1 gives the superclass, and kind 2 gives a sequence of a class's declared fields,
        // which is empty for Object.
        assertEquals(Object.class, run(1, Walk.class));
        assertEquals(List.of(hidden), SequencesKt.toList((kotlin.sequences.Sequence<?>) run(2, Walk.class)));
        assertEquals(List.of(), SequencesKt.toList((kotlin.sequences.Sequence<?>) run(2, Object.class)));
        assertEquals(int.class, run(3, hidden));
        // Kind 4 returns Unit and leaves the private field accessible, which canAccess then
        // confirms.
        assertEquals(Unit.INSTANCE, run(4, hidden));
        assertTrue(hidden.canAccess(new Walk()));
        assertEquals(List.of(true, false), List.of(run(5, Thread.currentThread()), run(9, "x")));

        // Kinds 6 to 8 each get an I7.N_2 built around an exception; each expected log line names
        // a handler and the exception, and the one built around null adds no line.
        run(6, new I7.N_2(new IllegalStateException("a")));
        run(7, new I7.N_2(null));
        run(7, new I7.N_2(new IllegalStateException("b")));
        run(8, new I7.N_2(new IllegalStateException("c")));
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("IN_APP_PURCHASE")) logged.add(item.msg);
        assertEquals(List.of("userSelectedalternativeBilling handler error: java.lang.IllegalStateException: a",
            "onBillingServiceDisconnected handler error: java.lang.IllegalStateException: b",
            "onPurchaseUpdated handler error: java.lang.IllegalStateException: c"), logged);

        // Each field gets its own value, so every getter kind below can be told apart by its
        // result; kind 16 must return sg, the g field of s.
        z6.j_2 config = new z6.j_2();
        config.g = "g";
        config.h = "h";
        config.i = "i";
        config.l = "l";
        config.s.e = "se";
        config.s.f = "sf";
        config.s.g = "sg";
        config.s.h = "sh";
        Object[][] getters = {{10, "g"}, {11, "h"}, {12, "l"}, {15, "i"}, {16, "sg"}, {17, "g"}, {18, "h"}, {19, "l"},
            {22, "sf"}, {23, "sh"}, {24, "se"}, {26, "i"}};
        for (Object[] g : getters) assertEquals("kind " + g[0], g[1], run((Integer) g[0], config));

        PostHogEvent fatal = new PostHogEvent("$exception", "d", Map.of("$exception_level", "fatal"), new Date(), null, null, null, null, null);
        PostHogEvent click = new PostHogEvent("click", "d", Map.of(), new Date(), null, null, null, null, null);
        // Kinds 14 and 21 return true for the $exception event with level fatal and false for a
        // click; kind 13 gives snapshot and kind 20 gives Event click.
        assertEquals(List.of("snapshot", "Event click", "log", true, false, true, false), List.of(run(13, click), run(20, click),
            run(25, new logging.LogMessage("info", "m", 0)), run(14, fatal), run(14, click), run(21, fatal), run(21, click)));
        assertEquals(Unit.INSTANCE, run(27, new callbacks.CallbackPayload(1)));
        // Kinds 28 and 29 must be inverses: every position maps to its value and back to itself.
        for (SurveyAppearancePosition position : SurveyAppearancePosition.values()) {
            assertEquals(position.getValue(), run(28, position));
            assertEquals(position, run(29, position.getValue()));
        }
    }
}
