package app.effects;

import Y.a0;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.SystemClock;

import androidx.core.app.FrameMetricsAggregator;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.cloudwebrtc.webrtc.record.FrameCapturer;

import io.sentry.IScopes;
import io.sentry.Sentry;
import io.sentry.SentryLevel;
import io.sentry.SentryOptions;
import io.sentry.android.core.G_2;
import io.sentry.android.core.H_2;
import io.sentry.android.core.P;
import io.sentry.android.core.SystemEventsBreadcrumbsIntegration;
import io.sentry.android.core.anr.AnrProfilingIntegration;
import io.sentry.android.core.d0_2;
import io.sentry.android.core.m0_2;
import io.sentry.android.core.o0_2;
import io.sentry.android.core.v0_2;
import io.sentry.android.core.w0_2;
import io.sentry.android.replay.ReplayCache;
import io.sentry.ndk.NativeScope;
import io.sentry.protocol.SentryId;
import io.sentry.util.AutoClosableReentrantLock;
import io.sentry.util.LazyEvaluator;

import java.io.File;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.function.Consumer;

import kotlin.jvm.internal.Intrinsics;

import n.H0_2;

/**
 * One Runnable type covers many actions: id selects what to do with target, and target must be the
 * type that case casts to. Any id not listed runs the default branch.
 */
public final class DispatchRunnable implements Runnable {
    public final int id;
    public final Object target;

    /**
     * Fixes id 16; target must be an io.sentry.android.core.a_2.
     */
    public DispatchRunnable(io.sentry.android.core.a_2 target, com.google.gson.internal.a_2 marker) {
        this.id = 16;
        this.target = target;
    }

    /**
     * Fixes id 20; target may be null, which case 20 skips.
     */
    public DispatchRunnable(H_2 owner, G_2 target) {
        this.id = 20;
        this.target = target;
    }

    public DispatchRunnable(Object target, int id) {
        this.id = id;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.id) {
            case 0: {
                Runnable runnable = (Runnable) this.target;
                // Priority 10 is the Android background priority, set before the wrapped task
                // runs.
                android.os.Process.setThreadPriority(10);
                runnable.run();
                return;
            }
            case 1:
                X2.o_2.g((X2.o_2) this.target);
                return;
            case 2: {
                X2.r_2 r_2 = (X2.r_2) this.target;
                r_2.a.h(X2.s_2.b(r_2.b));
                return;
            }
            case 3: {
                X6.e_2 e_2 = (X6.e_2) this.target;
                ArrayList pending = e_2.f;
                // Tasks run from the head and are removed only after they finish, so a task that
                // throws stays queued. The loop also stops once e_2.l is set, even by a task
                // itself.
                while (!pending.isEmpty() && e_2.l == null) {
                    ((Y6.e_2) pending.get(0)).a.run();
                    pending.remove(0);
                }
                return;
            }
            case 4: {
                Y.y_2 y_2 = (Y.y_2) this.target;
                a0 manager = y_2.k0;
                Bundle savedState = y_2.y;
                manager.z.q(savedState);
                // Cleared after the hand-off so the saved state is applied only once.
                y_2.y = null;
                return;
            }
            case 5: {
                ProcessLifecycleOwner processLifecycleOwner = (ProcessLifecycleOwner) this.target;
                LifecycleRegistry registry = processLifecycleOwner.A;
                // ON_PAUSE is sent only while n is 0. ON_STOP also needs i at 0 and x already set,
                // so a stop never comes before its pause.
                if (processLifecycleOwner.n == 0) {
                    processLifecycleOwner.x = true;
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
                }
                if (processLifecycleOwner.i == 0 && processLifecycleOwner.x) {
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
                    processLifecycleOwner.y = true;
                }
                return;
            }
            case 6:
                FrameCapturer.a((FrameCapturer) this.target);
                return;
            case 7:
                ((y7.g) this.target).endOfStream();
                return;
            case 8: {
                f.g g_2 = (f.g) this.target;
                Runnable pendingRunnable = g_2.n;
                if (pendingRunnable != null) {
                    // If the runnable throws, n is left set.
                    pendingRunnable.run();
                    g_2.n = null;
                }
                return;
            }
            case 9:
                f.k.c((f.k) this.target);
                return;
            case 10: {
                f3.i_2 i_2 = (f3.i_2) this.target;
                i_2.Z();
                return;
            }
            case 11: {
                H0.n_2 n_2 = (H0.n_2) this.target;
                ((Context) n_2.n).unregisterReceiver((h0.a_2) n_2.x);
                return;
            }
            case 12: {
                h0.a_2 a_2 = (h0.a_2) this.target;
                if (a_2.c.i) {
                    a_2.a.i.g0(3, false);
                }
                return;
            }
            case 13: {
                h7.a_2 request = (h7.a_2) this.target;
                y7.h_2 result = request.n;
                ConnectivityManager connectivityManager = (ConnectivityManager) request.i.n;
                result.success(A0.r_2.o(connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork())));
                return;
            }
            case 14:
                ((io.flutter.plugin.platform.s_2) this.target).e(false);
                return;
            case 15:
                Sentry.f((File) this.target);
                return;
            case 16: {
                io.sentry.android.core.a_2 a_22 = (io.sentry.android.core.a_2) this.target;
                a_22.C = SystemClock.uptimeMillis();
                // Records when this ran, then clears the D flag.
                a_22.D.set(false);
                return;
            }
            case 17: {
                N3.m_2 m_2 = ((FrameMetricsAggregator) ((LazyEvaluator) ((H0_2) this.target).i).getValue()).a;
                ArrayList arrayList = (ArrayList) m_2.c;
                // Walking backwards lets entries be removed by index without skipping unvisited
                // ones. Entries whose activity is already collected are left in the list.
                for (int size = arrayList.size() - 1; size >= 0; size--) {
                    Reference reference = (WeakReference) arrayList.get(size);
                    Activity activity = (Activity) reference.get();
                    if (reference.get() != null) {
                        activity.getWindow().removeOnFrameMetricsAvailableListener((x.c_2) m_2.d);
                        arrayList.remove(size);
                    }
                }
                return;
            }
            case 18:
                ((io.sentry.android.core.i_2) this.target).h(true);
                return;
            case 19:
                ((io.sentry.android.core.v_2) this.target).a(null, true);
                return;
            case 20: {
                G_2 observer = (G_2) this.target;
                if (observer != null) {
                    ProcessLifecycleOwner.D.A.b(observer);
                }
                return;
            }
            case 21: {
                d0_2 d0_2 = (d0_2) this.target;
                IScopes iScopes = d0_2.z;
                // The session is ended only when A is set. Replay and the continuous profiler are
                // told in every case.
                if (d0_2.A) {
                    iScopes.endSession();
                }
                iScopes.getOptions().getReplayController().onAppSessionEnded();
                iScopes.getOptions().getContinuousProfiler().close(false);
                return;
            }
            case 22: {
                m0_2 m0_2 = (m0_2) this.target;
                AutoClosableReentrantLock autoClosableReentrantLock = m0_2.M;
                // The lock is released on both paths. A failure while closing is attached as
                // suppressed to the original throwable.
                autoClosableReentrantLock.acquire();
                try {
                    m0_2.i(true);
                } catch (Throwable th) {
                    try {
                        autoClosableReentrantLock.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                    throw th;
                }
                autoClosableReentrantLock.close();
                return;
            }
            case 23: {
                o0_2 o0_22 = (o0_2) this.target;
                int what;
                // A pending consumer is completed with null and replaced while holding e. a2 is
                // told NOT_RECORDED outside the lock, and only when a consumer actually timed out.
                synchronized (o0_22.e) {
                    Consumer pendingConsumer = o0_22.g;
                    what = 0;
                    if (pendingConsumer != null) {
                        o0_22.a.B(SentryLevel.WARNING, "Timed out waiting for Perfetto profiling result.");
                        o0_22.g.accept(null);
                        o0_22.g = new com.google.mediapipe.tasks.core.d_2(o0_22, 7);
                        what = 1;
                    }
                }
                if (what != 0) {
                    io.sentry.android.core.internal.profiling.a_2 a2 = o0_22.i;
                    if (a2 != null) {
                        a2.a(io.sentry.profiling.c_2.NOT_RECORDED);
                    }
                }
                return;
            }
            case 24: {
                E2.f_2 f_2 = ((w0_2) this.target).h;
                // Moves every node from chain d onto the front of p.i_3, which reverses their
                // order, then resets the remaining fields.
                while (true) {
                    v0_2 v0_2 = (v0_2) f_2.d;
                    if (v0_2 == null) {
                        break;
                    }
                    f_2.d = v0_2.c;
                    P p = (P) f_2.c;
                    v0_2.c = (v0_2) p.i_3;
                    p.i_3 = v0_2;
                }
                f_2.e = null;
                f_2.a = 0;
                f_2.b = 0;
                return;
            }
            case 25: {
                SystemEventsBreadcrumbsIntegration systemEventsBreadcrumbsIntegration = (SystemEventsBreadcrumbsIntegration) this.target;
                systemEventsBreadcrumbsIntegration.o(systemEventsBreadcrumbsIntegration.x);
                return;
            }
            case 26:
                ((AnrProfilingIntegration) this.target).z = SystemClock.uptimeMillis();
                return;
            case 27:
                ((io.sentry.internal.modules.e_2) this.target).a();
                return;
            case 28:
                NativeScope.nativeClearAttachments();
                return;
            default: {
                io.sentry.android.replay.capture.d_2 d_2 = (io.sentry.android.replay.capture.d_2) this.target;
                // Closes the cache and resets state, then swaps the replay id to EMPTY_ID.
                ReplayCache cache = d_2.i;
                if (cache != null) {
                    cache.close();
                }
                d_2.l.set(0L);
                d_2.e(null);
                SentryId sentryId = SentryId.EMPTY_ID;
                io.sentry.android.replay.capture.b_2 b_2 = d_2.n;
                Object getAndSet = b_2.b.getAndSet(sentryId);
                // The follow-up runs only if the id actually changed. On the main thread it is
                // submitted to the executor; elsewhere it runs inline, and failures are logged
                // rather than thrown.
                if (!Intrinsics.areEqual(getAndSet, sentryId)) {
                    io.sentry.android.replay.capture.a_2 a_23 = new io.sentry.android.replay.capture.a_2(getAndSet, sentryId, b_2.d, 0);
                    io.sentry.android.replay.capture.d_2 d_22 = b_2.c;
                    SentryOptions options = d_22.a;
                    if (options.getThreadChecker().isMainThread()) {
                        d_22.e.submit(new io.sentry.android.replay.util.g(new C1.c_2(a_23, 24), "CaptureStrategy.runInBackground"));
                    } else {
                        try {
                            a_23.invoke();
                        } catch (Throwable th3) {
                            options.getLogger().log(SentryLevel.ERROR, "Failed to execute task CaptureStrategy.runInBackground", th3);
                        }
                    }
                }
                return;
            }
        }
    }
}
