// Stand-in for an R8-merged class under a Play services name: here the Bundle-to-map helper of the DM reply.
package com.google.android.gms.internal.auth;

import android.content.Context;
import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

public final class m_2 {
    private m_2() {
    }

    /**
     * Rebuilds the push data map from the extras the notification carried. Only String values are kept,
     * because the data map of a push holds only strings.
     */
    public static Map<String, String> a(Bundle bundle) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String key : bundle.keySet()) {
            String value = bundle.getString(key);
            if (value != null) map.put(key, value);
        }
        return map;
    }

    /** The emoji font configuration for the device's system font provider; null when there is none. */
    public static app.emoji.FontConfig d(Context context) {
        return app.emoji.FontConfig.create(context);
    }
}
