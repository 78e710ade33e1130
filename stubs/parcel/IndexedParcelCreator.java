// Stand-in for an obfuscated merged Parcelable.Creator; kind 16 rebuilds a ParcelableCallback from the binder written
// for it.
package parcel;

import android.os.Parcel;
import android.os.Parcelable;

import callback.CallbackBinder;
import callback.ParcelableCallback;

public final class IndexedParcelCreator implements Parcelable.Creator {
    public final int kind;

    public IndexedParcelCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel source) {
        if (kind != 16) {
            throw new IllegalStateException("Unknown kind " + kind);
        }
        ParcelableCallback callback = new ParcelableCallback();
        callback.receiver = CallbackBinder.asInterface(source.readStrongBinder());
        return callback;
    }

    @Override
    public Object[] newArray(int size) {
        if (kind != 16) {
            throw new IllegalStateException("Unknown kind " + kind);
        }
        return new ParcelableCallback[size];
    }
}
