package app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.Signature;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.FontRequest;
import android.telephony.TelephonyManager;
import android.view.Choreographer;
import app.emoji.FontMetadataLoader;
import bridge.InstanceManagerApi;
import bridge.InstanceTracker;
import bridge.ResultRelay;
import com.garrinia.app.MainActivity;
import com.google.android.gms.internal.play_billing.u0_2;
import androidx.emoji2.text.MetadataRepo;
import io.flutter.plugin.common.MethodChannel;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;
import kotlin.Unit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import plugin.PendingReply;
import streaming.StreamPump;
import testsupport.Dart;

@RunWith(RobolectricTestRunner.class)
public class TaskDispatcherTest {
    /**
     * Channel name of the message that tells Dart an instance id was released; removedIds keeps
     * only messages sent on this channel.
     */
    private static final String REMOVE_STRONG_REFERENCE =
        "dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.removeStrongReference";
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Polls up to 200 times with 10 ms sleeps, about two seconds in all, then asserts once more,
     * so a condition that turns true on the last sleep still passes.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) Thread.sleep(10);
        assertTrue(done.getAsBoolean());
    }

    private static List<Object> removedIds(Dart dart) {
        List<Object> ids = new ArrayList<>();
        // Iterates a copy because messages may still be arriving. Each entry is {channel,
        // arguments}, so after id 7 is released the result is [[7]].
        for (Object[] sent : new ArrayList<>(dart.received)) if (REMOVE_STRONG_REFERENCE.equals(sent[0])) ids.add(sent[1]);
        return ids;
    }

    @Test
    public void flutterJobsReachDartThroughTheEngine() {
        MainActivity activity = Dart.startApp();
        Dart dart = new Dart(activity.getFlutterEngine());
        // "value" is answered through a PendingReply holding 42 (kind 20) and any other method
        // through a ResultRelay (kind 27); the assertions show kind 20 sends 42 as success and
        // kind 27 answers not implemented.
        new MethodChannel(activity.getFlutterEngine().getDartExecutor().z, "test/replies").setMethodCallHandler((call, result) -> {
            if (call.method.equals("value")) new TaskDispatcher(new PendingReply(result, 42), 20).run();
            else new TaskDispatcher(new ResultRelay(result), 27).run();
        });
        assertEquals(42, dart.success("test/replies", "value", null));
        assertEquals(Dart.NOT_IMPLEMENTED, dart.call("test/replies", "other", null));
        // The test passes only if kind 20 does not throw when the PendingReply has no result to
        // answer.
        new TaskDispatcher(new PendingReply(null, 1), 20).run();

        // Instance cleanup: each collected instance is released and Dart is told; the cleanup runs again later.
        InstanceTracker tracker = new InstanceTracker(new InstanceManagerApi(activity.getFlutterEngine().getDartExecutor().z), 3000L);
        for (long id = 7; id <= 9; id++) tracker.addInstance(new Object(), id);
        tracker.getWeakInstances().get(7L).enqueue(); // as the collector does once the instance is unreachable
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // One pass reports only id 7, and the next line shows its strong reference was dropped
        // while 8 and 9 stay held.
        assertEquals(List.of(List.of(7L)), removedIds(dart));
        assertEquals(Set.of(8L, 9L), tracker.getStrongInstances().keySet());
        tracker.getWeakInstances().get(8L).enqueue();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(List.of(List.of(7L), List.of(8L)), removedIds(dart));
        // After stop(), kind 18 runs a cleanup pass directly; the count staying at two shows that
        // this pass sends nothing for id 9.
        tracker.stop();
        tracker.getWeakInstances().get(9L).enqueue();
        new TaskDispatcher(tracker, 18).run();
        assertEquals(2, removedIds(dart).size());
    }

    private static StreamPump pump(StreamPump.Source source, ByteArrayOutputStream sink, List<Object> events) {
        // The pump writes each chunk straight into the sink, runs its callbacks inline, and
        // records every reported error object in events.
        return new StreamPump(source, sink::writeBytes, Runnable::run, (p, error) -> { events.add(error.getError()); return Unit.INSTANCE; });
    }

    @Test
    public void streamPumpCopiesPausesResumesStopsAndReportsFailures() throws Exception {
        LinkedBlockingQueue<byte[]> chunks = new LinkedBlockingQueue<>();
        ByteArrayOutputStream sink = new ByteArrayOutputStream();
        List<Object> events = new ArrayList<>();
        // When nothing is queued the source returns an empty array instead of blocking, so the
        // pump thread keeps looping and can see commands.
        StreamPump pump = pump(() -> chunks.isEmpty() ? new byte[0] : chunks.poll(), sink, events);
        Thread thread = pump.start();
        chunks.add("ab".getBytes());
        await(() -> sink.size() == 2);
        pump.pause();
        // Pausing is a queued command; waiting for the queue to drain ensures the pump has taken
        // it before "cd" is queued, otherwise "cd" could be copied first.
        await(() -> pump.getCommands().isEmpty());
        chunks.add("cd".getBytes());
        // The 100 ms wait gives a paused pump time to copy "cd" if it wrongly kept reading; the
        // sink must still hold only "ab".
        Thread.sleep(100);
        assertEquals("ab", sink.toString());
        pump.resume();
        await(() -> sink.size() == 4);
        // The stop callback receives the failure and the token; a clean stop passes null, giving
        // "t1:null".
        pump.stop((failure, token) -> events.add(token + ":" + failure), "t1");
        thread.join(2000);
        assertFalse(thread.isAlive());

        // A read failure, or a Failure command, is reported; the pump then waits for its stop to hand it over.
        RuntimeException broken = new IllegalStateException("source gone");
        RuntimeException told = new RuntimeException("told to fail");
        StreamPump failing = pump(() -> { throw broken; }, sink, events);
        StreamPump idle = pump(() -> new byte[0], sink, events);
        // Events start at one entry. Each pump's reported error makes the count even (2, then 4),
        // which await waits for. Its stop entry then makes it odd (3, then 5), so every pump is
        // stopped only after its failure is recorded.
        for (StreamPump next : List.of(failing, idle)) {
            thread = next.start();
            if (next == idle) idle.fail(told);
            await(() -> events.size() % 2 == 0);
            next.stop((failure, token) -> events.add(token + ":" + failure.getMessage()), next == idle ? "t3" : "t2");
            thread.join(2000);
        }
        assertEquals(List.of("t1:null", broken, "t2:source gone", told, "t3:told to fail"), events);
        // A pump with no source dispatched with kind 21 must throw IllegalStateException.
        assertThrows(IllegalStateException.class, () -> new TaskDispatcher(pump(null, sink, events), 21).run());
    }

    /** A font provider serving one file; a result code other than 0 marks the font as not served. */
    public static final class FontProvider extends ContentProvider {
        /**
         * Static so the test can choose the served file and result code after Robolectric has
         * created the provider instance; resultCode starts at 0, so the first load is served.
         */
        static File font;
        static int resultCode;

        @Override public boolean onCreate() { return true; }
        /**
         * Every query returns the same single row, whatever the URI or selection.
         */
        @Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "result_code"});
            cursor.addRow(new Object[]{1L, resultCode});
            return cursor;
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(font, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public String getType(Uri uri) { return "font/ttf"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** An OpenType table directory with one "meta" table whose "Emji" map holds four bytes. */
    private static byte[] emojiFont(String mapTag) {
        ByteBuffer font = ByteBuffer.allocate(60);
        // Version 0x00010000 and one table, then position 12 skips the rest of the 12-byte header.
        font.putInt(0x00010000).putShort((short) 1).position(12);
        // Table record: tag, checksum 0, offset 28, length 32, so the meta table fills bytes 28 to
        // 59.
        font.put("meta".getBytes()).putInt(0).putInt(28).putInt(32);
        // Meta header: version 1, flags 0, a zero field, and one data map.
        font.putInt(1).putInt(0).putInt(0).putInt(1);
        // Data map: tag, offset 28 from the meta start (absolute 56), length 4, then the four
        // bytes at 56; 28 + 32 = 60 matches the allocation.
        font.put(mapTag.getBytes()).putInt(28).putInt(4).putInt(0x0A0B0C0D);
        return font.array();
    }

    @Test
    public void emojiFontMetadataIsLoadedFromTheProvider() throws Exception {
        ProviderInfo info = new ProviderInfo();
        info.authority = "test.fonts";
        info.packageName = context.getPackageName();
        info.name = FontProvider.class.getName();
        // The provider is registered under the authority named in the FontRequest, and the package
        // signature is set to the same certificate bytes the request lists.
        shadowOf(context.getPackageManager()).addOrUpdateProvider(info);
        byte[] certificate = {1, 2, 3};
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
            new Signature[]{new Signature(certificate)};
        Robolectric.buildContentProvider(FontProvider.class).create(info);
        FontProvider.font = File.createTempFile("emoji", ".ttf");
        List<Object> outcomes = new ArrayList<>();
        u0_2 callback = new u0_2() {
            @Override public void s(MetadataRepo metadata) { outcomes.add(metadata); }
            @Override public void r(Throwable error) { outcomes.add(error.getMessage()); }
        };
        FontMetadataLoader loader = new FontMetadataLoader(context, new FontRequest("test.fonts", context.getPackageName(), "emoji", List.of(List.of(certificate))));
        // With an inline executor load finishes before returning, so outcomes can be read straight
        // away.
        loader.executor = Runnable::run;

        Files.write(FontProvider.font.toPath(), emojiFont("Emji"));
        loader.load(callback);
        MetadataRepo metadata = (MetadataRepo) outcomes.get(0);
        // The map bytes 0A 0B 0C 0D read back as 0x0D0C0B0A, so the metadata buffer is read
        // little-endian. The loader also drops its callback once a load completes.
        assertTrue(metadata.typeface != null && metadata.metadataList.data.getInt(0) == 0x0D0C0B0A);
        assertNull(loader.callback);

        // A font whose only map is not tagged "Emji" yields "Cannot read metadata."; a provider
        // result code of 3 yields the second message, which carries that code.
        Files.write(FontProvider.font.toPath(), emojiFont("None"));
        loader.executor = Runnable::run;
        loader.load(callback);
        FontProvider.resultCode = 3;
        loader.executor = Runnable::run;
        loader.load(callback);
        assertEquals(List.of("Cannot read metadata.", "fetchFonts result is not OK. (3)"), outcomes.subList(1, 3));
        // Without a callback nothing is fetched.
        new TaskDispatcher(loader, 22).run();
        assertEquals(3, outcomes.size());
    }

    @Test
    public void smallJobsActOnTheirTargets() throws Exception {
        List<Object> done = new ArrayList<>();
        // Kind 0 casts its target to sentinel.Marker, so any other target type fails with
        // ClassCastException.
        new TaskDispatcher(new sentinel.Marker() { }, 0).run();
        assertThrows(ClassCastException.class, () -> new TaskDispatcher("not a marker", 0).run());

        core.DeferredInit init = new core.DeferredInit(() -> done.add("init"));
        new TaskDispatcher(init, 1).run();
        // Dispatching the same DeferredInit twice adds "init" only once, so kind 1 runs its action
        // a single time.
        new TaskDispatcher(init, 1).run();

        shadowOf(context.getSystemService(TelephonyManager.class)).setNetworkOperatorName("Garrinia Mobile");
        integration.DeviceInfo device = new integration.DeviceInfo(context);
        device.refreshCarrierName(Runnable::run);
        done.add(device.getCarrierName());
        // With an empty operator name the refreshed carrier name is null, and the refreshing flag
        // is cleared afterwards.
        shadowOf(context.getSystemService(TelephonyManager.class)).setNetworkOperatorName("");
        device.refreshCarrierName(Runnable::run);
        assertNull(device.getCarrierName());
        assertFalse(device.getRefreshing().get());

        new work.WorkLauncher(new workexec.SerialTaskExecutor(Runnable::run), () -> done.add("work")).launch();
        new TaskDispatcher(new actionholders.ActionHolder((actions.Action) () -> done.add("action")), 6).run();
        long start = System.nanoTime();
        // The recorded true shows that kind 7 ran the action at least 750 ms after dispatch,
        // within the same run() call.
        new TaskDispatcher((panels.DelayedRefresh) () -> done.add(System.nanoTime() - start >= 750_000_000L), 7).run();
        new TaskDispatcher((panels.PanelAction) () -> done.add("panel"), 8).run();
        new TaskDispatcher(new render.FrameHost(() -> done.add("frame")), 12).run();
        new TaskDispatcher((listeners.ListenerAction) () -> done.add("listener"), 15).run();
        new TaskDispatcher((media.FrameTask) () -> done.add("frame task"), 16).run();
        assertEquals(List.of("init", "Garrinia Mobile", "work", "action", true, "panel", "frame", "listener", "frame task"), done);

        render.PendingCounter counter = new render.PendingCounter();
        counter.setPending(2);
        // Kind 13 lowers the pending count by one: 2 becomes 1.
        new TaskDispatcher(counter, 13).run();
        assertEquals(1, counter.getPending());

        // The loop re-arms itself on every vsync until the third frame stops it.
        List<Long> frames = new ArrayList<>();
        // A one-element array lets the frame callback reach the loop it belongs to before the
        // constructor returns.
        render.VsyncLoop[] loop = new render.VsyncLoop[1];
        loop[0] = new render.VsyncLoop(Choreographer.getInstance(), time -> {
            if (frames.add(time) && frames.size() == 3) loop[0].stop();
            return Unit.INSTANCE;
        });
        loop[0].start();
        // One idle runs every frame callback the loop keeps posting, so all three frames happen
        // within this call.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, frames.size());

        List<String> starts = new ArrayList<>();
        scheduling.PendingStart pending = new scheduling.PendingStart(() -> starts.add("start"));
        new TaskDispatcher(pending, 17).run();
        pending.setPending(true);
        // Three dispatches, two of them after pending is set, record a single start in total.
        new TaskDispatcher(pending, 17).run();
        pending.setPending(true);
        new TaskDispatcher(pending, 17).run();
        assertEquals(List.of("start"), starts);

        vision.BusyFlag busy = new vision.BusyFlag();
        busy.getBusy().set(true);
        // Kind 28 clears the busy flag.
        new TaskDispatcher(busy, 28).run();
        assertFalse(busy.getBusy().get());
        vision.VisionTaskHolder holder = new vision.VisionTaskHolder(() -> starts.add("closed"));
        new TaskDispatcher(holder, 99).run();
        // The second kind-99 dispatch finds no task, so "closed" is recorded once and the held
        // task stays null.
        new TaskDispatcher(holder, 99).run();
        assertNull(holder.getTask());
        assertEquals(List.of("start", "closed"), starts);
    }
}
