// Stand-in for AndroidX Loader's LoaderManagerImpl (androidx.loader.app): only its LoaderObserver, which hands each
// loaded result to the loader callback and remembers that it did.
package androidx.loader.app;

import androidx.lifecycle.B_2;

import androidx.loader.content.AsyncTaskLoader;

public final class LoaderManagerImpl {
    public static final class LoaderObserver implements B_2 {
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
}
