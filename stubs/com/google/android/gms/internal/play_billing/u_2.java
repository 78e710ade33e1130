// Stand-in for an obfuscated Google Play Billing helper (com.google.android.gms.internal.play_billing.u_2): reads the
// billing response from a store result intent, and logs warnings.
package com.google.android.gms.internal.play_billing;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public final class u_2 {
    /** The billing response code (0 is OK, 6 is ERROR). */
    public final int a;
    public final String b;

    public u_2(int responseCode, String debugMessage) {
        this.a = responseCode;
        this.b = debugMessage;
    }

    /**
     * The result of a store activity. Without an intent or a response code in its extras there is no answer from
     * the store, which counts as an error, never as success.
     */
    public static u_2 e(Intent intent, String tag) {
        if (intent == null) {
            h(tag, "Got null intent!");
            return new u_2(6, "An internal error occurred.");
        }
        Bundle extras = intent.getExtras();
        Object code = extras == null ? null : extras.get("RESPONSE_CODE");
        if (!(code instanceof Integer)) {
            h(tag, "Unexpected type for bundle response code: " + code);
            return new u_2(6, "An internal error occurred.");
        }
        String message = extras.getString("DEBUG_MESSAGE");
        return new u_2((Integer) code, message == null ? "" : message);
    }

    public static void h(String tag, String message) {
        Log.w(tag, message);
    }
}
