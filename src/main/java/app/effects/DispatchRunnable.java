/*
 * Runs one of many small deferred actions chosen by an integer id, most of them acting on the
 * single target object given at construction. run switches on id, casts target to the type that
 * case expects and calls into it. Ids 0 to 28 have their own cases, and every other id falls
 * through to the replay-reset branch at the end. Both fields are final and set only in the
 * constructors, so an instance repeats the same action on the same object each time it runs.
 * Callers must pair each id with a target of the matching type, or run fails with
 * ClassCastException.
 */
package app.effects;

import Y.a0;

import android.app.Activity;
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

import java.io.File;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.function.Consumer;

import kotlin.jvm.internal.Intrinsics;

import n.H0_2;

public final class DispatchRunnable implements Runnable {
    /**
     * Selects the branch in run: 0 to 28 each have a case, and any other value, negative or
     * larger, runs the default branch.
     */
    public final int id;
    /**
     * Cast by each branch to its own expected type; case 28 does not read it, and case 20 allows
     * it to be null.
     */
    public final Object target;

    /**
     * Builds case 16, which stamps the given watchdog's time and clears its flag when run.
     */
    public DispatchRunnable(io.sentry.android.core.a_2 target, com.google.gson.internal.a_2 marker) {
        this.id = 16;
        this.target = target;
    }

    /**
     * Builds case 20, which removes the given observer from the process lifecycle when run; a null
     * observer makes the run do nothing.
     */
    public DispatchRunnable(H_2 owner, G_2 target) {
        this.id = 20;
        this.target = target;
    }

    /**
     * General form: the caller must pass a target whose type matches what case id casts to.
     */
    public DispatchRunnable(Object target, int id) {
        this.id = id;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.id) {
            case 0: {
                Runnable runnable = (Runnable) this.target;
                // Lowers the priority of whichever thread calls run, not of a new thread, and the
                // priority is not restored after the wrapped runnable returns.
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                runnable.run();
                return;
            }
            case 1:
                X2.o_2.g((X2.o_2) this.target);
                return;
            case 2: {
                X2.r_2 delivery = (X2.r_2) this.target;
                delivery.a.h(X2.s_2.b(delivery.b));
                return;
            }
            case 3: {
                X6.e_2 queue = (X6.e_2) this.target;
                ArrayList pending = queue.f;
                // Tasks run from the head and are removed only after they finish, so a task that
                // throws stays queued. The loop also stops once queue.l is set, even by a task
                // itself.
                while (!pending.isEmpty() && queue.l == null) {
                    ((Y6.e_2) pending.get(0)).a.run();
                    pending.remove(0);
                }
                return;
            }
            case 4: {
                Y.y_2 owner = (Y.y_2) this.target;
                a0 manager = owner.k0;
                Bundle savedState = owner.y;
                // The bundle is handed over and the field cleared, so the owner no longer holds it
                // and a repeated run passes null.
                manager.z.q(savedState);
                owner.y = null;
                return;
            }
            case 5: {
                ProcessLifecycleOwner processLifecycleOwner = (ProcessLifecycleOwner) this.target;
                LifecycleRegistry registry = processLifecycleOwner.A;
                // Pause goes out only when counter n is zero, setting x; stop goes out only when i
                // is also zero and x is set, whether x was set just now or by an earlier run, and
                // then y is set.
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
                ((io.flutter.plugin.common.EventChannel.EventSink) this.target).endOfStream();
                return;
            case 8: {
                f.g holder = (f.g) this.target;
                Runnable pendingRunnable = holder.n;
                // Runs the stored runnable at most once: it is cleared after it returns, but if it
                // throws the clear is skipped and it stays stored.
                if (pendingRunnable != null) {
                    pendingRunnable.run();
                    holder.n = null;
                }
                return;
            }
            case 9:
                f.k.c((f.k) this.target);
                return;
            case 10:
                ((f3.i_2) this.target).Z();
                return;
            case 11: {
                H0.n_2 noisyManager = (H0.n_2) this.target;
                noisyManager.n.unregisterReceiver(noisyManager.x);
                return;
            }
            case 12: {
                h0.a_2 receiver = (h0.a_2) this.target;
                if (receiver.c.i) {
                    receiver.a.i.g0(3, false);
                }
                return;
            }
            case 13: {
                h7.a_2 request = (h7.a_2) this.target;
                y7.h_2 result = request.n;
                ConnectivityManager connectivityManager = request.i.n;
                // Replies through the stored result with the capabilities of the currently active
                // network, as converted by A0.r_2.o.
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
                io.sentry.android.core.a_2 watchdog = (io.sentry.android.core.a_2) this.target;
                // uptimeMillis excludes time spent in deep sleep, so the stored stamp is on that
                // clock; D is cleared after the stamp is set.
                watchdog.C = SystemClock.uptimeMillis();
                watchdog.D.set(false);
                return;
            }
            case 17: {
                N3.m_2 metrics = ((FrameMetricsAggregator) ((H0_2) this.target).i.getValue()).a;
                ArrayList activities = (ArrayList) metrics.c;
                // Walks from the end so removing an element never shifts the indices still to be
                // visited; for example, removing index 3 of 5 leaves 0 to 2 unchanged.
                for (int index = activities.size() - 1; index >= 0; index--) {
                    Reference reference = (WeakReference) activities.get(index);
                    Activity activity = (Activity) reference.get();
                    if (reference.get() != null) {
                        activity.getWindow().removeOnFrameMetricsAvailableListener(metrics.d);
                        activities.remove(index);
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
                // Null-checked because the second constructor accepts any observer, including
                // null.
                if (observer != null) {
                    ProcessLifecycleOwner.D.A.b(observer);
                }
                return;
            }
            case 21: {
                d0_2 watcher = (d0_2) this.target;
                IScopes iScopes = watcher.z;
                // The session is ended only when flag A is set, but the replay controller and the
                // continuous profiler are notified on every run.
                if (watcher.A) {
                    iScopes.endSession();
                }
                iScopes.getOptions().getReplayController().onAppSessionEnded();
                iScopes.getOptions().getContinuousProfiler().close(false);
                return;
            }
            case 22: {
                m0_2 profiler = (m0_2) this.target;
                AutoClosableReentrantLock autoClosableReentrantLock = profiler.M;
                autoClosableReentrantLock.acquire();
                // The lock is released on both paths: after i(true) returns it is closed normally,
                // and if i throws it is closed before the failure is rethrown, with any close
                // failure kept as a suppressed exception.
                try {
                    profiler.i(true);
                } catch (Throwable failure) {
                    try {
                        autoClosableReentrantLock.close();
                    } catch (Throwable closeFailure) {
                        failure.addSuppressed(closeFailure);
                    }
                    throw failure;
                }
                autoClosableReentrantLock.close();
                return;
            }
            case 23: {
                o0_2 profiler = (o0_2) this.target;
                int timedOut;
                // A pending consumer is completed with null and replaced while holding e. The listener is
                // told NOT_RECORDED outside the lock, and only when a consumer actually timed out.
                synchronized (profiler.e) {
                    Consumer pendingConsumer = profiler.g;
                    timedOut = 0;
                    if (pendingConsumer != null) {
                        profiler.a.B(SentryLevel.WARNING, "Timed out waiting for Perfetto profiling result.");
                        profiler.g.accept(null);
                        profiler.g = new com.google.mediapipe.tasks.core.d_2(profiler, 7);
                        timedOut = 1;
                    }
                }
                if (timedOut != 0) {
                    io.sentry.android.core.internal.profiling.a_2 listener = profiler.i;
                    if (listener != null) {
                        listener.a(io.sentry.profiling.c_2.NOT_RECORDED);
                    }
                }
                return;
            }
            case 24: {
                E2.f_2 pool = ((w0_2) this.target).h;
                // Pops each node off list d and pushes it onto p.i_3 until d is null, so the nodes
                // arrive in reverse order; for example, d = A, B gives p.i_3 = B, A, then the old
                // head.
                while (true) {
                    v0_2 node = (v0_2) pool.d;
                    if (node == null) {
                        break;
                    }
                    pool.d = node.c;
                    P p = (P) pool.c;
                    node.c = (v0_2) p.i_3;
                    p.i_3 = node;
                }
                // Once every node has moved, the remaining pool fields are reset to null and zero.
                pool.e = null;
                pool.a = 0;
                pool.b = 0;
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
                // Reached by any id not matched above; it closes the replay cache if one exists,
                // zeroes counter l and calls e(null).
                io.sentry.android.replay.capture.d_2 strategy = (io.sentry.android.replay.capture.d_2) this.target;
                ReplayCache cache = strategy.i;
                if (cache != null) {
                    cache.close();
                }
                strategy.l.set(0L);
                strategy.e(null);
                SentryId sentryId = SentryId.EMPTY_ID;
                io.sentry.android.replay.capture.b_2 property = strategy.n;
                // getAndSet swaps in the empty id atomically and returns the old one, so the
                // change task is built only when the id actually changed; a second reset in a row
                // finds the empty id already there and does nothing more.
                Object previous = property.b.getAndSet(sentryId);
                if (!Intrinsics.areEqual(previous, sentryId)) {
                    io.sentry.android.replay.capture.a_2 task = new io.sentry.android.replay.capture.a_2(previous, sentryId, property.d, 0);
                    io.sentry.android.replay.capture.d_2 owner = property.c;
                    SentryOptions options = owner.a;
                    // On the main thread the task is queued on executor e; on any other thread it
                    // runs inline, and a failure is logged at error level instead of reaching the
                    // caller.
                    if (options.getThreadChecker().isMainThread()) {
                        owner.e.submit(new io.sentry.android.replay.util.g(new C1.c_2(task, 24), "CaptureStrategy.runInBackground"));
                    } else {
                        try {
                            task.invoke();
                        } catch (Throwable e) {
                            options.getLogger().log(SentryLevel.ERROR, "Failed to execute task CaptureStrategy.runInBackground", e);
                        }
                    }
                }
                return;
            }
        }
    }
}
