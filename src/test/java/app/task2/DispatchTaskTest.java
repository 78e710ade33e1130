/*
 * Runs DispatchTask against different targets and checks what each action does with them. A task
 * takes a target, an int, an action number and a payload, and run() applies that action. The tests
 * cover delivering a result to a receiver, a billing subscription query guarded by CrashGuard,
 * routing activity results through a registry, and notifying listener holders. CrashGuard and
 * PurchaseLogger keep static state, so the billing test resets it before and after.
 */
package app.task2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.activity.result.ActivityResult;
import android.content.Context;
import android.content.IntentSender;
import app.safety.CrashGuard;
import billing.BillingClientWrapper;
import billing.ProductType;
import billing.PurchaseLogger;
import com.bumptech.glide.f_2;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;
import kotlin.Pair;
import kotlin.jvm.internal.Ref;
import listeners.ListenerHolder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import androidx.activity.result.ActivityResultRegistry;
import androidx.activity.result.ActivityResultRegistry.CallbackAndContract;

@RunWith(RobolectricTestRunner.class)
public class DispatchTaskTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void deliversAResultToTheSourcesReceiver() {
        List<Object> delivered = new ArrayList<>();
        // Action 0 hands the task's int (3) to the receiver as the code, together with the
        // payload.
        new DispatchTask(new DispatchSource((DispatchReceiver) (code, payload) -> {
            delivered.add(code);
            delivered.add(payload);
        }), 3, 0, "payload").run();

        assertEquals(List.of(3, "payload"), delivered);
    }

    @Test
    public void subscriptionQueryAnswersUnpaidAndStopsOnceTheShieldFlagsIt() {
        CrashGuard.reset();
        PurchaseLogger.finishedQueries.clear();
        // The reference object lets the test swap what the task acts on between runs.
        Ref.ObjectRef<Object> ref = new Ref.ObjectRef<>();
        BillingClientWrapper wrapper = new BillingClientWrapper(context);
        ref.element = wrapper;
        // A subscription query (request 7, action 1) leaves an empty SUBS purchase list and logs
        // the pair (7, 1) as finished.
        new DispatchTask(ref, 7, 1, context).run();
        assertEquals(List.of(), wrapper.purchases.get(ProductType.SUBS));
        assertEquals(List.of(new Pair<>(7, 1)), PurchaseLogger.finishedQueries);

        // A failing query is handed to the shield, which then skips every later query.
        ref.element = "not a billing client";
        // A target that is not a BillingClientWrapper makes the query fail, and CrashGuard records
        // the failure against PurchaseLogger.
        new DispatchTask(ref, 9, 1, context).run();
        assertTrue(CrashGuard.isCrashing(PurchaseLogger.class));
        ref.element = wrapper;
        // Once PurchaseLogger is flagged, query 10 is skipped, so the finished list stays at one
        // entry.
        new DispatchTask(ref, 10, 1, context).run();
        assertEquals(1, PurchaseLogger.finishedQueries.size());
        // Clears the flag so later tests that share CrashGuard are not skipped.
        CrashGuard.reset();
    }

    @Test
    public void activityResultsGoToTheirLaunchedCallbackOrAreParked() {
        ActivityResultRegistry registry = new ActivityResultRegistry();
        List<Object> results = new ArrayList<>();
        // Code 5 ("pick") has a callback; code 6 ("later") has none.
        registry.register("pick", 5, new CallbackAndContract(results::add, null));
        registry.register("later", 6, new CallbackAndContract(null, null));
        registry.markLaunched("pick");

        // Action 3 routes by request code. Code 5 delivers "photo" to the callback, code 6 with no
        // callback stores its result under "later", and code 99 matches no key and is dropped.
        new DispatchTask(registry, 5, 3, new f_2("photo", 0)).run();
        // The key is no longer launched, so a second result is not delivered.
        new DispatchTask(registry, 5, 3, new f_2("again", 0)).run();
        new DispatchTask(registry, 6, 3, new f_2("parked", 0)).run();
        new DispatchTask(registry, 99, 3, new f_2("unknown", 0)).run();
        assertEquals(List.of("photo"), results);
        assertEquals("parked", registry.getParsedResults().get("later"));
        assertEquals(1, registry.getParsedResults().size());

        // Delivery cleared the launched mark, so it is set again for the failure case.
        registry.markLaunched("pick");
        IntentSender.SendIntentException failure = new IntentSender.SendIntentException("gone");
        // Action 4 turns a send failure into a result with code 0 whose intent carries the request
        // action and the exception.
        new DispatchTask(registry, 5, 4, failure).run();
        ActivityResult canceled = (ActivityResult) results.get(1);
        assertEquals(0, canceled.resultCode);
        assertEquals("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST", canceled.data.getAction());
        assertEquals(failure, canceled.data.getSerializableExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION"));
    }

    @Test
    public void notifiesEveryListenerThatIsNotReleased() {
        ListenerHolder first = new ListenerHolder("first");
        ListenerHolder released = new ListenerHolder("released");
        released.release();
        CopyOnWriteArraySet<ListenerHolder> set = new CopyOnWriteArraySet<>(List.of(first, released));
        List<Object> heard = new ArrayList<>();

        // Flag 4 is recorded on the live holder, -1 adds no flag, and both runs notify it; the
        // released holder is neither notified nor flagged.
        new DispatchTask(set, 4, 99, (listeners.ListenerEvent) heard::add).run();
        new DispatchTask(set, -1, 99, (listeners.ListenerEvent) heard::add).run();

        assertEquals(List.of("first", "first"), heard);
        assertTrue(first.flags.contains(4) && first.notified);
        assertFalse(released.notified || released.flags.contains(4));
    }
}
