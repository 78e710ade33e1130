package app.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import app.messaging.PushMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps received messages by message id, so that the app can find the message whose notification the
 * user opened (the intent carries google.message_id). Only the newest 100 are kept. It needs the
 * application context in S8.a_2.a, which whoever receives a message sets first.
 */
public final class MessageStore {
    private static final String PREFS = "io.flutter.plugins.firebase.messaging";
    private static final String IDS_KEY = "notification_ids";
    private static final int MAX_STORED = 100;
    private static MessageStore instance;

    public static synchronized MessageStore instance() {
        if (instance == null) instance = new MessageStore();
        return instance;
    }

    private SharedPreferences prefs() {
        Context context = S8.a_2.a;
        if (context == null) throw new IllegalStateException("no application context to store messages with");
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Stores the message's string extras under its id; a message without an id is not stored. */
    public synchronized void save(PushMessage message) {
        String id = message.c();
        if (id == null) return;
        SharedPreferences prefs = prefs();
        JSONObject extras = new JSONObject();
        try {
            for (String key : message.bundle.keySet()) {
                Object value = message.bundle.get(key);
                if (value instanceof String) extras.put(key, value);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        List<String> ids = ids(prefs);
        ids.remove(id);
        ids.add(id);
        SharedPreferences.Editor editor = prefs.edit().putString(id, extras.toString());
        while (ids.size() > MAX_STORED) editor.remove(ids.remove(0));
        editor.putString(IDS_KEY, new JSONArray(ids).toString()).apply();
    }

    /** The stored message with this id, or null. */
    public synchronized PushMessage get(String id) {
        String json = prefs().getString(id, null);
        if (json == null) return null;
        try {
            JSONObject extras = new JSONObject(json);
            Bundle bundle = new Bundle();
            for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
                String key = keys.next();
                bundle.putString(key, extras.getString(key));
            }
            return new PushMessage(bundle);
        } catch (JSONException e) {
            return null;
        }
    }

    private static List<String> ids(SharedPreferences prefs) {
        List<String> ids = new ArrayList<>();
        try {
            JSONArray stored = new JSONArray(prefs.getString(IDS_KEY, "[]"));
            for (int i = 0; i < stored.length(); i++) ids.add(stored.getString(i));
        } catch (JSONException e) {
            // A damaged list starts afresh; the entries it named stay until overwritten.
        }
        return ids;
    }
}
