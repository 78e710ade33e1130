package callback;

import android.os.Bundle;
import android.os.IInterface;

/**
 * The binder interface of a result receiver: one call that carries a result code and its data.
 */
public interface IResultReceiver extends IInterface {
    void send(int resultCode, Bundle resultData);
}
