// Stand-in for API-31 outline helpers of picture-in-picture params.
package compat31;

import android.app.PictureInPictureParams;

public final class PipBuilderExtensions {
    private PipBuilderExtensions() {
    }

    /** Whether the system may enter picture-in-picture by itself when the user leaves. */
    public static void applyToggle(PictureInPictureParams.Builder builder, boolean autoEnter) {
        builder.setAutoEnterEnabled(autoEnter);
    }

    /** Video is shown, so the window is not resized seamlessly (which suits other content). */
    public static void applyDefaults(PictureInPictureParams.Builder builder) {
        builder.setSeamlessResizeEnabled(false);
    }
}
