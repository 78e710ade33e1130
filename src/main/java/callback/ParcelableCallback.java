/*
 * Parcels itself as a binder: writeToParcel lazily wraps this object in a CallbackBinder and
 * writes that binder.
 */
package callback;

import parcel.IndexedParcelCreator;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class ParcelableCallback implements Parcelable {
  public IResultReceiver receiver;

  public void onReceiveResult(int resultCode, Bundle resultData) {
    // for subclass.
  }

  @Override
  public final void writeToParcel(Parcel dest, int flags) {
    // The lock makes concurrent writes create and share a single binder.
    synchronized (this) {
      if (receiver == null) {
        receiver = new CallbackBinder(this);
      }
      dest.writeStrongBinder(receiver.asBinder());
    }
  }

  @Override
  public final int describeContents() {
    return 0;
  }

  public static final Parcelable.Creator<ParcelableCallback> CREATOR =
      new IndexedParcelCreator(16);
}
