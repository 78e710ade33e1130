package callback;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The local end of a ParcelableCallback's binder: a result sent to it reaches the callback's onReceiveResult.
 */
public final class CallbackBinder extends Binder implements IResultReceiver {
    static final String DESCRIPTOR = "callback.IResultReceiver";

    private final ParcelableCallback callback;

    public CallbackBinder(ParcelableCallback callback) {
        this.callback = callback;
        attachInterface(this, DESCRIPTOR);
    }

    /**
     * The binder's own receiver when it lives in this process, otherwise a proxy that sends the result as a one-way
     * call.
     */
    public static IResultReceiver asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        if (local instanceof IResultReceiver) {
            return (IResultReceiver) local;
        }
        return new IResultReceiver() {
            @Override
            public void send(int resultCode, Bundle resultData) {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(resultCode);
                    data.writeBundle(resultData);
                    binder.transact(FIRST_CALL_TRANSACTION, data, null, FLAG_ONEWAY);
                } catch (RemoteException e) {
                    // The other process is gone, so nobody is left to receive the result.
                } finally {
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return binder;
            }
        };
    }

    @Override
    public void send(int resultCode, Bundle resultData) {
        callback.onReceiveResult(resultCode, resultData);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != FIRST_CALL_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        int resultCode = data.readInt();
        send(resultCode, data.readBundle(getClass().getClassLoader()));
        return true;
    }
}
