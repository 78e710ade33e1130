/*
 * Checks that a ParcelableCallback written to a Parcel and read back still delivers results to the
 * original instance. The callback is written twice, both copies are read in order, and the test
 * asserts that they share one binder. A send on a copy must then land in the original's
 * onReceiveResult.
 */
package callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelableCallbackTest {
    @Test
    public void parcelledCallbackDeliversToTheOriginal() {
        List<Object> got = new ArrayList<>();
        // The anonymous subclass records the code and the "k" string, so the list shows exactly
        // what crossed the binder.
        ParcelableCallback original = new ParcelableCallback() {
            @Override
            public void onReceiveResult(int code, android.os.Bundle data) {
                got.add(code);
                got.add(data == null ? null : data.getString("k"));
            }
        };
        android.os.Parcel parcel = android.os.Parcel.obtain();
        original.writeToParcel(parcel, 0);
        original.writeToParcel(parcel, 0);
        // Rewinding is required before reading, because createFromParcel reads from the current
        // position, which is at the end after writing.
        parcel.setDataPosition(0);
        ParcelableCallback copy = ParcelableCallback.CREATOR.createFromParcel(parcel);
        ParcelableCallback second = ParcelableCallback.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Identical binders show that both copies refer to the same receiver, not to one receiver
        // per write.
        assertTrue(copy.receiver.asBinder() == second.receiver.asBinder());
        android.os.Bundle data = new android.os.Bundle();
        data.putString("k", "v");
        copy.receiver.send(3, data);
        // The check right after the send expects onReceiveResult to have run before send returned.
        assertEquals(List.of(3, "v"), got);
        assertEquals(2, ParcelableCallback.CREATOR.newArray(2).length);
    }
}
