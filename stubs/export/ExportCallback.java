// Stand-in for the app's export reply callback under its invented package name (also imported as exports.ExportCallback).
package export;

import io.flutter.plugin.common.MethodChannel;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Answers a video edit (kind 3) or watermark (kind 4) call once its export ends: null means the
 * output was written, anything else is the export's error. The error codes match the ones the
 * channel handler uses for errors thrown before the export starts.
 */
public final class ExportCallback implements Function1<Object, Unit> {
    public final MethodChannel.Result result;
    public final int kind;

    public ExportCallback(MethodChannel.Result result, int kind) {
        this.result = result;
        this.kind = kind;
    }

    @Override
    public Unit invoke(Object error) {
        if (error == null) {
            result.success(null);
            return Unit.INSTANCE;
        }
        String code = kind == 4 ? "watermark" : "video_edit";
        Throwable thrown = (Throwable) error;
        // An export error also carries its error code name as details.
        Object details = thrown instanceof x1.N_2 ? x1.N_2.n.C.get(((x1.N_2) thrown).i) : null;
        result.error(code, thrown.getMessage(), details);
        return Unit.INSTANCE;
    }
}
