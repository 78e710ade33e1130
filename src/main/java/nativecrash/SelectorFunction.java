package nativecrash;

import I7.N_2;

import callbacks.CallbackPayload;

import T7.m_2;

import U7.k;

import android.util.Log;

import com.posthog.PostHogEvent;
import com.posthog.surveys.SurveyAppearancePosition;

import java.lang.reflect.Field;

import kotlin.jvm.functions.Function1;

import o8.g;

import q8.d_2;

import reflection.FieldInspector;

import z6.j_2;

import logging.LogMessage;

import i8.i_2;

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
        switch (this.selector) {
            case 0:
                g longInterval = (o8.i_2) p;
                i_2.f(longInterval, "");
                return longInterval.i + ":" + longInterval.n;
            case 1:
                Class<?> cls = (Class) p;
                i_2.f(cls, "");
                return cls.getSuperclass();
            case 2:
                Class<?> cls2 = (Class) p;
                i_2.f(cls2, "");
                Field[] declaredFields = cls2.getDeclaredFields();
                i_2.e(declaredFields, "getDeclaredFields(...)");
                return declaredFields.length == 0 ? d_2.a : new k(declaredFields, 0);
            case 3:
                Field field = (Field) p;
                return FieldInspector.inspect(field);
            case 4:
                ((Field) p).setAccessible(true);
                return m_2.a;
            case 5:
                Thread thread = (Thread) p;
                i_2.f(thread, "");
                return true;
            case 6:
                N_2 result = (N_2) p;
                Throwable th = result.c;
                if (th != null) {
                    Log.e("IN_APP_PURCHASE", "userSelectedalternativeBilling handler error: " + th);
                }
                return m_2.a;
            case 7:
                N_2 result2 = (N_2) p;
                Throwable th2 = result2.c;
                if (th2 != null) {
                    Log.e("IN_APP_PURCHASE", "onBillingServiceDisconnected handler error: " + th2);
                }
                return m_2.a;
            case 8:
                N_2 result3 = (N_2) p;
                Throwable th3 = result3.c;
                if (th3 != null) {
                    Log.e("IN_APP_PURCHASE", "onPurchaseUpdated handler error: " + th3);
                }
                return m_2.a;
            case 9:
                return false;
            case 10:
                j_2 postHogConfig = (j_2) p;
                i_2.f(postHogConfig, "");
                return postHogConfig.g;
            case 11:
                j_2 postHogConfig2 = (j_2) p;
                i_2.f(postHogConfig2, "");
                return postHogConfig2.h;
            case 12:
                j_2 postHogConfig3 = (j_2) p;
                i_2.f(postHogConfig3, "");
                return postHogConfig3.l;
            case 13:
                PostHogEvent postHogEvent = (PostHogEvent) p;
                i_2.f(postHogEvent, "<unused var>");
                return "snapshot";
            case 14:
                PostHogEvent postHogEvent2 = (PostHogEvent) p;
                i_2.f(postHogEvent2, "");
                return Boolean.valueOf(postHogEvent2.isFatalExceptionEvent());
            case 15:
                j_2 postHogConfig4 = (j_2) p;
                i_2.f(postHogConfig4, "");
                return postHogConfig4.i;
            case 16:
                j_2 postHogConfig5 = (j_2) p;
                i_2.f(postHogConfig5, "");
                return postHogConfig5.s.g;
            case 17:
                j_2 postHogConfig6 = (j_2) p;
                i_2.f(postHogConfig6, "");
                return postHogConfig6.g;
            case 18:
                j_2 postHogConfig7 = (j_2) p;
                i_2.f(postHogConfig7, "");
                return postHogConfig7.h;
            case 19:
                j_2 postHogConfig8 = (j_2) p;
                i_2.f(postHogConfig8, "");
                return postHogConfig8.l;
            case 20:
                PostHogEvent postHogEvent3 = (PostHogEvent) p;
                i_2.f(postHogEvent3, "event");
                return "Event " + postHogEvent3.getEvent();
            case 21:
                PostHogEvent postHogEvent4 = (PostHogEvent) p;
                i_2.f(postHogEvent4, "");
                return Boolean.valueOf(postHogEvent4.isFatalExceptionEvent());
            case 22:
                j_2 postHogConfig9 = (j_2) p;
                i_2.f(postHogConfig9, "");
                return postHogConfig9.s.f;
            case 23:
                j_2 postHogConfig10 = (j_2) p;
                i_2.f(postHogConfig10, "");
                return postHogConfig10.s.h;
            case 24:
                j_2 postHogConfig11 = (j_2) p;
                i_2.f(postHogConfig11, "");
                return postHogConfig11.s.e;
            case 25:
                LogMessage logMessage = (LogMessage) p;
                i_2.f(logMessage, "<unused var>");
                return "log";
            case 26:
                j_2 postHogConfig12 = (j_2) p;
                i_2.f(postHogConfig12, "");
                return postHogConfig12.i;
            case 27:
                CallbackPayload payload = (CallbackPayload) p;
                i_2.f(payload, "");
                return m_2.a;
            case 28:
                SurveyAppearancePosition surveyAppearancePosition = (SurveyAppearancePosition) p;
                i_2.f(surveyAppearancePosition, "");
                return surveyAppearancePosition.getValue();
            default:
                String positionString = (String) p;
                i_2.f(positionString, "");
                return SurveyAppearancePosition.Companion.fromValue(positionString);
        }
    }
}
