// Stand-in for Google Play Billing's ProxyBillingActivityV2 (com.android.billingclient.api): the activity that shows
// the store's external offer dialog and hands its result to the receiver in field S. No store is reachable here.
package com.android.billingclient.api;

import android.app.Activity;
import android.os.ResultReceiver;

public class ProxyBillingActivityV2 extends Activity {
    /** Receives the external offer dialog's response code and extras. */
    public ResultReceiver S;
}
