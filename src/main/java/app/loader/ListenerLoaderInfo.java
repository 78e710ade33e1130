/*
 * Ties one AsyncTaskLoader to a LiveData: the constructor claims the loader's single listener
 * slot, and the start and stop hooks set the loader's flags and force a load. The stored owner and
 * observer let reattach subscribe the same observer again.
 */
package app.loader;

import androidx.lifecycle.LiveData;

import androidx.loader.app.LoaderManagerImpl.LoaderObserver;

import androidx.loader.content.AsyncTaskLoader;

import androidx.lifecycle.B_2;
import androidx.lifecycle.t_2;

public final class ListenerLoaderInfo extends LiveData {
  public final AsyncTaskLoader loader;
  public t_2 owner;
  public LoaderObserver observer;

  /**
   * Throws IllegalStateException if the loader already has a listener, so a loader can back at
   * most one of these.
   */
  public ListenerLoaderInfo(AsyncTaskLoader loader) {
    this.loader = loader;
    if (loader.listener != null) {
      throw new IllegalStateException("There is already a listener registered");
    } else {
      loader.listener = this;
    }
  }

  @Override
  public final void onStartLoading() {
    AsyncTaskLoader loader = this.loader;
    loader.started = true;
    loader.reset = false;
    loader.abandoned = false;
    // Dropping every available permit means the forced load starts with the semaphore at zero.
    loader.semaphore.drainPermits();
    loader.forceLoad();
  }

  @Override
  public final void onStopLoading() {
    this.loader.started = false;
  }

  @Override
  public final void removeObserver(B_2 observer) {
    super.removeObserver(observer);
    owner = null;
    this.observer = null;
  }

  public final void reattach() {
    t_2 currentOwner = owner;
    LoaderObserver currentObserver = observer;
    if (currentOwner != null && currentObserver != null) {
      // Calls the parent removeObserver directly and skips this class's override, so owner and
      // observer are kept for the observe call that follows.
      super.removeObserver(currentObserver);
      observe(currentOwner, currentObserver);
    }
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder(64);
    builder.append("LoaderInfo{");
    builder.append(Integer.toHexString(System.identityHashCode(this)));
    builder.append(" #");
    builder.append(0);
    builder.append(" : ");
    builder.append(this.loader.getClass().getSimpleName());
    builder.append("{");
    builder.append(Integer.toHexString(System.identityHashCode(this.loader)));
    builder.append("}}");
    return builder.toString();
  }
}
