// Stand-in for Sentry's SentryTracer under its obfuscated name (io.sentry.q1_2): its child spans (c), finish status (f),
// transaction options (r) and span collector (q); p() schedules the idle finish, u() finishes the transaction.
package io.sentry;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class q1_2 {
    /** Whether a finish was requested (a) and with which status (b). */
    public static final class FinishStatus {
        public volatile boolean a;
        public volatile Object b;
    }

    /** The idle timeout (B; null = none) and whether to wait for the child spans (A). */
    public static final class TransactionOptions {
        public volatile Object B;
        public volatile boolean A;
    }

    public final List<Object> c = new CopyOnWriteArrayList<>();
    public final FinishStatus f = new FinishStatus();
    public final TransactionOptions r = new TransactionOptions();
    public volatile v1 q;
    public volatile int idleFinishesScheduled;
    public volatile boolean finished;
    public volatile Object finishedStatus;

    /** scheduleFinish: the transaction finishes when the idle timeout passes without new spans. */
    public void p() {
        idleFinishesScheduled++;
    }

    /** finish(status, timestamp) */
    public void u(Object status, Object timestamp) {
        finishedStatus = status;
        finished = true;
    }
}
