/*
 * A single Function1 whose invoke runs one of many unrelated small functions, chosen by the
 * integer fixed at construction. The caller must pass an argument of the type its case casts to.
 * NativeCrashPrefs, for example, uses selector 0 to turn each interval into text. Several cases
 * return the same thing, and any selector without its own case runs the default.
 */
package nativecrash;

import I7.N_2;

import callbacks.CallbackPayload;

import android.util.Log;

import com.posthog.PostHogEvent;
import com.posthog.surveys.SurveyAppearancePosition;

import java.lang.reflect.Field;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.LongProgression;
import kotlin.ranges.LongRange;
import kotlin.sequences.SequencesKt;

import reflection.FieldInspector;

import z6.j_2;

import logging.LogMessage;

/**
 * Function1 whose behaviour is chosen by {@link #selector}.
 */
public final class SelectorFunction implements Function1 {
    public final int selector;

    public SelectorFunction(int selector) {
        this.selector = selector;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object p) {
        // Each case casts p to its own type, so an argument of the wrong type throws
        // ClassCastException. Any selector outside 0 to 28, negatives included, reaches default.
        switch (this.selector) {
            case 0:
                LongProgression longInterval = (LongRange) p;
                Intrinsics.checkNotNullParameter(longInterval, "");
                // Turns 3..9 into "3:9", the format parseIntervals splits back apart.
                return longInterval.getFirst() + ":" + longInterval.getLast();
            case 1:
                Class<?> cls = (Class) p;
                Intrinsics.checkNotNullParameter(cls, "");
                // Class.getSuperclass returns null for Object, interfaces, primitives and void.
                return cls.getSuperclass();
            case 2:
                Class<?> cls2 = (Class) p;
                Intrinsics.checkNotNullParameter(cls2, "");
                // Declared fields exclude inherited ones; a class with none yields an empty
                // sequence rather than an array-backed one.
                Field[] declaredFields = cls2.getDeclaredFields();
                Intrinsics.checkNotNullExpressionValue(declaredFields, "getDeclaredFields(...)");
                return declaredFields.length == 0 ? SequencesKt.emptySequence() : ArraysKt.asSequence(declaredFields);
            case 3:
                Field field = (Field) p;
                return FieldInspector.inspect(field);
            case 4:
                ((Field) p).setAccessible(true);
                return Unit.INSTANCE;
            case 5:
                Thread thread = (Thread) p;
                Intrinsics.checkNotNullParameter(thread, "");
                // Returns true for every non-null thread.
                return true;
            case 6:
                N_2 result = (N_2) p;
                // Cases 6, 7 and 8 differ only in the logged text. Each reads c from the N_2
                // argument and logs it under the tag "IN_APP_PURCHASE" only when it is non-null.
                Throwable th = result.c;
                if (th != null) {
                    Log.e("IN_APP_PURCHASE", "userSelectedalternativeBilling handler error: " + th);
                }
                return Unit.INSTANCE;
            case 7:
                N_2 result2 = (N_2) p;
                Throwable th2 = result2.c;
                if (th2 != null) {
                    Log.e("IN_APP_PURCHASE", "onBillingServiceDisconnected handler error: " + th2);
                }
                return Unit.INSTANCE;
            case 8:
                N_2 result3 = (N_2) p;
                Throwable th3 = result3.c;
                if (th3 != null) {
                    Log.e("IN_APP_PURCHASE", "onPurchaseUpdated handler error: " + th3);
                }
                return Unit.INSTANCE;
            case 9:
                // Returns false for every argument, null included.
                return false;
            case 10:
                j_2 postHogConfig = (j_2) p;
                Intrinsics.checkNotNullParameter(postHogConfig, "");
                // Cases 10 and 17 both return g. In the same way, 11 and 18 return h, 12 and 19
                // return l, and 15 and 26 return i, so each pair is interchangeable.
                return postHogConfig.g;
            case 11:
                j_2 postHogConfig2 = (j_2) p;
                Intrinsics.checkNotNullParameter(postHogConfig2, "");
                return postHogConfig2.h;
            case 12:
                j_2 postHogConfig3 = (j_2) p;
                Intrinsics.checkNotNullParameter(postHogConfig3, "");
                return postHogConfig3.l;
            case 13:
                PostHogEvent postHogEvent = (PostHogEvent) p;
                Intrinsics.checkNotNullParameter(postHogEvent, "<unused var>");
                // The event is only null-checked; the result is always "snapshot".
                return "snapshot";
            case 14:
                PostHogEvent postHogEvent2 = (PostHogEvent) p;
                Intrinsics.checkNotNullParameter(postHogEvent2, "");
                // Cases 14 and 21 are identical.
                return Boolean.valueOf(postHogEvent2.isFatalExceptionEvent());
            case 15:
                j_2 postHogConfig4 = (j_2) p;
                Intrinsics.checkNotNullParameter(postHogConfig4, "");
                return postHogConfig4.i;
            case 16:
                j_2 postHogConfig5 = (j_2) p;
                Intrinsics.checkNotNullParameter(postHogConfig5, "");
                // Cases 16, 22, 23 and 24 read g, f, h and e of the argument's s.
                return postHogConfig5.s.g;
            case 17:
                j_2 postHogConfig6 = (j_2) p;
                Intrinsics.checkNotNullParameter(postHogConfig6, "");
                return postHogConfig6.g;
            case 18:
                j_2 postHogConfig7 = (j_2) p;
                Intrinsics.checkNotNullParameter(postHogConfig7, "");
                return postHogConfig7.h;
            case 19:
                j_2 postHogConfig8 = (j_2) p;
                Intrinsics.checkNotNullParameter(postHogConfig8, "");
                return postHogConfig8.l;
            case 20:
                PostHogEvent postHogEvent3 = (PostHogEvent) p;
                Intrinsics.checkNotNullParameter(postHogEvent3, "event");
                // An event named "x" gives "Event x".
                return "Event " + postHogEvent3.getEvent();
            case 21:
                PostHogEvent postHogEvent4 = (PostHogEvent) p;
                Intrinsics.checkNotNullParameter(postHogEvent4, "");
                return Boolean.valueOf(postHogEvent4.isFatalExceptionEvent());
            case 22:
                j_2 postHogConfig9 = (j_2) p;
                Intrinsics.checkNotNullParameter(postHogConfig9, "");
                return postHogConfig9.s.f;
            case 23:
                j_2 postHogConfig10 = (j_2) p;
                Intrinsics.checkNotNullParameter(postHogConfig10, "");
                return postHogConfig10.s.h;
            case 24:
                j_2 postHogConfig11 = (j_2) p;
                Intrinsics.checkNotNullParameter(postHogConfig11, "");
                return postHogConfig11.s.e;
            case 25:
                LogMessage logMessage = (LogMessage) p;
                Intrinsics.checkNotNullParameter(logMessage, "<unused var>");
                return "log";
            case 26:
                j_2 postHogConfig12 = (j_2) p;
                Intrinsics.checkNotNullParameter(postHogConfig12, "");
                return postHogConfig12.i;
            case 27:
                CallbackPayload payload = (CallbackPayload) p;
                Intrinsics.checkNotNullParameter(payload, "");
                // Does nothing beyond the null check.
                return Unit.INSTANCE;
            case 28:
                SurveyAppearancePosition surveyAppearancePosition = (SurveyAppearancePosition) p;
                Intrinsics.checkNotNullParameter(surveyAppearancePosition, "");
                // Maps a position to its string value; default does the reverse through fromValue.
                return surveyAppearancePosition.getValue();
            default:
                String positionString = (String) p;
                Intrinsics.checkNotNullParameter(positionString, "");
                return SurveyAppearancePosition.Companion.fromValue(positionString);
        }
    }
}
