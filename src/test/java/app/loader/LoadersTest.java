/*
 * Checks the loader wrapper against a LifecycleRegistry owner. The observed loader starts only
 * once the owner is started, its result from a background load reaches both the observer and the
 * info's value, and it stops again on ON_STOP. The second test puts a running loader and an idle
 * loader into LoaderViewModel's listener map, calls b, and checks that every loader is left reset,
 * without a listener and with nothing to cancel. It then shows that b rejects an entry whose
 * loader is listened to by another info, or by no info at all.
 */
package app.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.t_2;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.app.LoaderManagerImpl.LoaderObserver;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.Dart;

@RunWith(RobolectricTestRunner.class)
public class LoadersTest {
    private static final class Owner implements t_2 {
        /**
         * The registry takes its owner at construction, before any event is handled.
         */
        final LifecycleRegistry lifecycle = new LifecycleRegistry(this);

        @Override
        public Lifecycle a() {
            return lifecycle;
        }
    }

    /** As the loader manager wraps a loader: its info, observed for the owner through the loader's observer. */
    private static ListenerLoaderInfo observed(AsyncTaskLoader loader, Owner owner, List<Object> seen) {
        // Wrapping sets the loader's listener; a loader that still has one cannot be wrapped
        // again, as the ends of both tests show.
        ListenerLoaderInfo info = new ListenerLoaderInfo(loader);
        info.owner = owner;
        info.observer = new LoaderObserver(loader, seen::add);
        info.observe(owner, info.observer);
        return info;
    }

    @Test
    public void loaderRunsWhileOwnerIsStartedAndResultReachesObserver() {
        AsyncTaskLoader loader = new AsyncTaskLoader(() -> "token");
        // Three permits are released before the start, and none remain once the loader has
        // started.
        loader.semaphore.release(3);
        Owner owner = new Owner();
        // Synchronized because the result arrives from the load's thread.
        List<Object> seen = Collections.synchronizedList(new ArrayList<>());
        ListenerLoaderInfo info = observed(loader, owner, seen);
        owner.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        // ON_CREATE alone does not start the loader.
        assertFalse(loader.started);

        owner.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START);
        assertTrue(loader.started);
        assertFalse(loader.reset);
        assertEquals(0, loader.semaphore.availablePermits());
        // The load finishes off the test thread, so the check waits for the result to arrive.
        assertTrue(Dart.waitFor(() -> !seen.isEmpty()));
        assertEquals(Collections.singletonList("token"), seen);
        assertTrue(info.observer.deliveredData);
        assertEquals("token", info.getValue());

        owner.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        assertFalse(loader.started);
        // After ON_STOP the loader still has its listener, so wrapping it again throws.
        assertThrows(IllegalStateException.class, () -> new ListenerLoaderInfo(loader));
    }

    @Test
    public void clearingTheModelCancelsAndResetsEveryLoader() throws Exception {
        LoaderViewModel model = (LoaderViewModel) LoaderViewModel.FACTORY.create(LoaderViewModel.class);
        CountDownLatch hold = new CountDownLatch(1);
        // Blocks on the latch, so this load is still in progress when b runs.
        AsyncTaskLoader slow = new AsyncTaskLoader(() -> {
            hold.await();
            return "late";
        });
        Owner owner = new Owner();
        List<Object> seen = new ArrayList<>();
        ListenerLoaderInfo running = observed(slow, owner, seen);
        owner.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START);
        AsyncTaskLoader idle = new AsyncTaskLoader(() -> "x");
        model.listeners.put(0, running);
        model.listeners.put(1, new ListenerLoaderInfo(idle));

        model.b();
        // The latch is released only after b, so b meets a load that is still in progress.
        hold.countDown();
        assertEquals(0, model.listeners.size);
        assertNull(model.listeners.values[0]);
        assertNull(running.observer);
        for (AsyncTaskLoader loader : new AsyncTaskLoader[]{slow, idle}) {
            assertNull(loader.listener);
            assertTrue(loader.reset);
            assertFalse(loader.started || loader.abandoned || loader.contentChanged);
            // cancelLoad answers false: nothing is left to cancel.
            assertFalse(loader.cancelLoad());
        }

        AsyncTaskLoader taken = new AsyncTaskLoader(() -> "y");
        model.listeners.put(0, new ListenerLoaderInfo(taken));
        // Clearing the listener lets a second info wrap the loader, so the loader now points at an
        // info other than the one in the map.
        taken.listener = null;
        new ListenerLoaderInfo(taken);
        // That mismatch makes b throw IllegalArgumentException; with no listener at all, it throws
        // IllegalStateException.
        assertThrows(IllegalArgumentException.class, model::b);
        taken.listener = null;
        assertThrows(IllegalStateException.class, model::b);
    }
}
