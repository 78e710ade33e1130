/*
 * Checks that getPhoneWindow returns the activity's window for a view set as its content, and null
 * for a view that was never attached.
 */
package ui.window;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class PhoneWindowKtTest {
    @Test
    public void viewFindsTheWindowOfItsDecorViewOnlyWhenAttached() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View content = new View(activity);
        activity.setContentView(content);
        assertSame(activity.getWindow(), PhoneWindowKtKt.getPhoneWindow(content));
        // This view belongs to the same activity but is not in its hierarchy, so it has no window
        // to find.
        assertNull(PhoneWindowKtKt.getPhoneWindow(new View(activity)));
    }
}
