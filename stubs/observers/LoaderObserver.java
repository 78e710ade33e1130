// Stand-in for AndroidX Loader's LoaderObserver: hands each loaded result to the loader callback and remembers that
// it did.
package observers;

import androidx.lifecycle.B_2;

import androidx.loader.content.AsyncTaskLoader;

public final class LoaderObserver implements B_2 {
    public final AsyncTaskLoader loader;
    private final B_2 callback;
    public boolean deliveredData;

    public LoaderObserver(AsyncTaskLoader loader, B_2 callback) {
        this.loader = loader;
        this.callback = callback;
    }

    @Override
    public void onChanged(Object value) {
        callback.onChanged(value);
        deliveredData = true;
    }
}
