/*
 * Sends both export outcomes to one callback: the error object on failure and null on success, so
 * callers tell them apart by null.
 */
package app.media;

import x1.N_2;
import x1.P;
import x1.l0_2;

import export.ExportCallback;

public final class CallbackExportListener implements l0_2 {
    public final ExportCallback callback;

    public CallbackExportListener(ExportCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void a(x1.k composition, P exportResult, N_2 error) {
        this.callback.invoke(error);
    }

    @Override
    public final void b(x1.k composition, P exportResult) {
        this.callback.invoke(null);
    }
}
