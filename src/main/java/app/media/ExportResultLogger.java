/*
 * Export listener that logs each outcome under the "PostVideoEdit" tag along with the settings
 * used, then passes the error, or null on success, to the callback. turns holds the reduced
 * quarter-turn count that VideoEditor passes in.
 */
package app.media;

import android.util.Log;

import java.io.File;

import x1.N_2;
import x1.P;
import x1.l0_2;

import export.ExportCallback;

public final class ExportResultLogger implements l0_2 {
    public final String outputPath;
    public final ExportCallback callback;
    public final boolean mute;
    public final float speed;
    public final int turns;

    public ExportResultLogger(String outputPath, ExportCallback callback, boolean mute, float speed, int turns) {
        this.outputPath = outputPath;
        this.callback = callback;
        this.mute = mute;
        this.speed = speed;
        this.turns = turns;
    }

    @Override
    public final void a(x1.k composition, P exportResult, N_2 error) {
        // error.i is looked up in a code-to-name map; an unknown code logs "invalid error code"
        // next to the raw number.
        Object code = N_2.n.C.get(error.i);
        String msg = (String) (code == null ? "invalid error code" : code);
        Log.e("PostVideoEdit", "export failed " + msg + " (" + error.i + ") mute=" + this.mute + " speed=" + this.speed + " turns=" + this.turns + " enc=" + exportResult.n, error);
        this.callback.invoke(error);
    }

    @Override
    public final void b(x1.k composition, P exportResult) {
        // The size is read from disk after completion; File.length reports 0 when nothing exists
        // at outputPath.
        Log.i("PostVideoEdit", "done " + exportResult.a + " ms " + exportResult.c + " B video=" + exportResult.n + " audio=" + exportResult.g + " size=" + new File(this.outputPath).length());
        this.callback.invoke(null);
    }
}
