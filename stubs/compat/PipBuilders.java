// Stand-in for API-26 outline helpers of picture-in-picture: a params builder, and entering the mode.
package compat;

import android.app.Activity;
import android.app.PictureInPictureParams;

public final class PipBuilders {
    private PipBuilders() {
    }

    public static PictureInPictureParams.Builder newBuilder() {
        return new PictureInPictureParams.Builder();
    }

    public static boolean enterPictureInPicture(Activity activity, PictureInPictureParams params) {
        return activity.enterPictureInPictureMode(params);
    }
}
