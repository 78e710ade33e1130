// Stand-in for the session replay's Compose detector (an invented package): finds Compose hosts to mask.
package sessionreplay;

import android.view.View;
import android.view.ViewGroup;

import masking.MaskBuffer;

public final class ComposeViewScanner {
    private static final String COMPOSE_HOST = "androidx.compose.ui.platform.AndroidComposeView";

    public final MaskBuffer maskBuffer;
    public final z6.j_2 config;

    public ComposeViewScanner(z6.j_2 config, int capacity) {
        this.config = config;
        this.maskBuffer = new MaskBuffer(capacity);
    }

    /** Records the screen rectangle of each Compose host under the view, up to the buffer's room. */
    public Object detectComposeViews(View view, MaskBuffer buffer) {
        if (view.getVisibility() != View.VISIBLE) return buffer.found;
        if (view.getClass().getName().equals(COMPOSE_HOST) && buffer.count * 4 < buffer.data.length) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int at = buffer.count * 4;
            buffer.data[at] = location[0];
            buffer.data[at + 1] = location[1];
            buffer.data[at + 2] = location[0] + view.getWidth();
            buffer.data[at + 3] = location[1] + view.getHeight();
            buffer.count++;
            buffer.found = true;
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) detectComposeViews(group.getChildAt(i), buffer);
        }
        return buffer.found;
    }
}
