/*
 * Holds ListenerLoaderInfo entries in a SparseArrayCompat and, in b, shuts each one's loader down
 * before emptying the array.
 */
package app.loader;

import androidx.loader.content.AsyncTaskLoader;

import androidx.loader.app.LoaderManagerImpl.LoaderObserver;

import factories.IndexedFactory;

import androidx.lifecycle.Q_2;

import androidx.collection.SparseArrayCompat;

public class LoaderViewModel extends Q_2 {
  public static final IndexedFactory FACTORY =
      new IndexedFactory(1);
  public final SparseArrayCompat listeners = new SparseArrayCompat();
  public boolean registered = false;

  // Releases every loader held by this model and empties the list.
  @Override
  public final void b() {
    SparseArrayCompat listeners = this.listeners;
    // The size is read once. Each entry must still be its loader's registered listener; otherwise
    // the loop throws, and later entries and the array are left as they were.
    int size = listeners.size;
    for (int index = 0; index < size; index++) {
      ListenerLoaderInfo info = (ListenerLoaderInfo) listeners.values[index];
      AsyncTaskLoader loader = info.loader;
      loader.cancelLoad();
      loader.abandoned = true;
      LoaderObserver observer = info.observer;
      if (observer != null) {
        // This also clears the info's owner and observer.
        info.removeObserver(observer);
      }
      ListenerLoaderInfo contender = loader.listener;
      if (contender != null) {
        if (contender != info) {
          throw new IllegalArgumentException(
              "Attempting to unregister the wrong listener");
        }
        loader.listener = null;

        if (observer != null) {
          boolean delivered = observer.deliveredData;
        }
        // With the listener gone, the loader is left reset, and not started, abandoned or changed.
        loader.reset = true;
        loader.started = false;
        loader.abandoned = false;
        loader.contentChanged = false;
        continue;
      }
      throw new IllegalStateException("No listener register");
    }
    int count = listeners.size;
    Object[] array = listeners.values;
    // Nulling the value slots releases the entries; the keys array is not touched.
    for (int idx = 0; idx < count; idx++) {
      array[idx] = null;
    }
    listeners.size = 0;
  }
}
