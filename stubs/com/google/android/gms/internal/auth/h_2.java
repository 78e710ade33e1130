// Stand-in for an R8-merged class under a Play services name: here the DM notification helpers.
package com.google.android.gms.internal.auth;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Person;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.service.notification.StatusBarNotification;

import androidx.core.graphics.drawable.IconCompat;

import app.media.DmPush;

import com.garrinia.app.DmReplyReceiver;
import com.garrinia.app.MainActivity;

import x.H_2;
import x.u_2;
import x.v_2;

public final class h_2 {
    public static final String CHANNEL_ID = "direct_messages";
    /** Every DM notification has this id; its tag, the conversation id, tells them apart. */
    public static final int NOTIFICATION_ID = 0x444d;
    private static final int AVATAR_SIZE = 192;

    private h_2() {
    }

    /** Crops the avatar to a centred circle of at most AVATAR_SIZE pixels; null for an empty bitmap. */
    public static Bitmap w(Bitmap source) {
        int side = Math.min(source.getWidth(), source.getHeight());
        if (side <= 0) return null;
        int size = Math.min(side, AVATAR_SIZE);
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        // Only the pixels inside the circle just drawn take the avatar.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        int left = (source.getWidth() - side) / 2;
        int top = (source.getHeight() - side) / 2;
        canvas.drawBitmap(source, new Rect(left, top, left + side, top + side), new Rect(0, 0, size, size), paint);
        return out;
    }

    /**
     * Loads the conversation shown so far from the active notification of that conversation, so it
     * survives a restart of the process and starts afresh once the user dismisses the notification.
     * Null when no such notification is showing.
     */
    public static v_2 C(Context context, String conversationId) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (manager == null) return null;
                for (StatusBarNotification active : manager.getActiveNotifications()) {
            if (active.getId() == NOTIFICATION_ID && conversationId.equals(active.getTag())) {
                return fromExtras(active.getNotification().extras);
            }
        }
        return null;
    }

    /**
     * Posts the conversation as a messaging-style notification with an inline-reply action. The reply
     * goes to DmReplyReceiver with the push data; each conversation has its own request code, so the
     * data of one conversation never replaces another's. With alert false an update does not sound again.
     */
    public static void J(Context context, DmPush push, Bundle extras, v_2 conversation, boolean alert) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (manager == null) return;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Direct messages",
                    NotificationManager.IMPORTANCE_HIGH));
        }
        int requestCode = push.conversationId.hashCode();
        // The extras carry google.message_id, with which the messaging plugin finds the stored message
        // when the user opens the notification.
        Intent open = new Intent(context, MainActivity.class).putExtras(extras)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent content = PendingIntent.getActivity(context, requestCode, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Intent reply = new Intent(context, DmReplyReceiver.class).putExtra("dm_push_data", extras);
        // The system writes the typed text into the reply intent, so that PendingIntent must be mutable.
        PendingIntent replyIntent = PendingIntent.getBroadcast(context, requestCode, reply,
                PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0));
        Notification.Action replyAction = new Notification.Action.Builder(
                Icon.createWithResource(context, android.R.drawable.ic_menu_send), "Reply", replyIntent)
                .addRemoteInput(new RemoteInput.Builder("dm_reply_text").setLabel("Reply").build())
                .build();

        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
        int icon = context.getApplicationInfo().icon;
        CharSequence lastText = conversation.e.isEmpty() ? push.body : conversation.e.get(conversation.e.size() - 1).text;
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.sym_action_chat)
                .setContentTitle(push.senderName)
                .setContentText(lastText)
                .setStyle(style(conversation))
                .setCategory(Notification.CATEGORY_MESSAGE)
                .setContentIntent(content)
                .addAction(replyAction)
                .setAutoCancel(true)
                .setShowWhen(true)
                .setOnlyAlertOnce(!alert);
        if (Build.VERSION.SDK_INT < 26) builder.setPriority(Notification.PRIORITY_HIGH);
        manager.notify(push.conversationId, NOTIFICATION_ID, builder.build());
    }

    private static Notification.MessagingStyle style(v_2 conversation) {
        CharSequence userName = conversation.user != null && conversation.user.a != null ? conversation.user.a : "You";
        Notification.MessagingStyle style;
        if (Build.VERSION.SDK_INT >= 28) {
            H_2 user = conversation.user != null ? conversation.user : new H_2();
            Person person = toPerson(user).setName(userName).build();
            style = new Notification.MessagingStyle(person);
        } else {
            style = new Notification.MessagingStyle(userName);
        }
        for (u_2 message : conversation.e) {
            if (Build.VERSION.SDK_INT >= 28) {
                style.addMessage(new Notification.MessagingStyle.Message(message.text, message.timestamp,
                        message.person == null ? null : toPerson(message.person).build()));
            } else {
                style.addMessage(message.text, message.timestamp, message.person == null ? null : message.person.a);
            }
        }
        return style;
    }

    private static Person.Builder toPerson(H_2 person) {
        return new Person.Builder()
                .setName(person.a)
                .setIcon(person.b != null ? person.b.icon : null)
                .setUri(person.c)
                .setKey(person.d)
                .setBot(person.e)
                .setImportant(person.f);
    }

    private static H_2 fromPerson(Person person) {
        H_2 result = new H_2();
        result.a = person.getName();
        result.b = person.getIcon() != null ? new IconCompat(person.getIcon()) : null;
        result.c = person.getUri();
        result.d = person.getKey();
        result.e = person.isBot();
        result.f = person.isImportant();
        return result;
    }

    /** Reads back what MessagingStyle wrote into the notification extras. */
    @SuppressWarnings("deprecation")
    private static v_2 fromExtras(Bundle extras) {
        H_2 user = null;
        if (Build.VERSION.SDK_INT >= 28) {
            Parcelable person = extras.getParcelable(Notification.EXTRA_MESSAGING_PERSON);
            if (person instanceof Person) user = fromPerson((Person) person);
        }
        if (user == null) {
            user = new H_2();
            user.a = extras.getCharSequence(Notification.EXTRA_SELF_DISPLAY_NAME);
        }
        v_2 conversation = new v_2(user);
        Parcelable[] messages = extras.getParcelableArray(Notification.EXTRA_MESSAGES);
        if (messages == null) return conversation;
        for (Parcelable item : messages) {
            if (!(item instanceof Bundle)) continue;
            Bundle message = (Bundle) item;
            CharSequence text = message.getCharSequence("text");
            if (text == null) continue;
            // A message without a sender is the user's own.
            H_2 sender = null;
            Parcelable senderPerson = Build.VERSION.SDK_INT >= 28 ? message.getParcelable("sender_person") : null;
            if (senderPerson instanceof Person) {
                sender = fromPerson((Person) senderPerson);
            } else if (message.getCharSequence("sender") != null) {
                sender = new H_2();
                sender.a = message.getCharSequence("sender");
            }
            conversation.e.add(new u_2(text, message.getLong("time"), sender));
        }
        return conversation;
    }

    /** Preconditions.checkArgument, as media3's video editing calls it. */
    public static void k(boolean expression) {
        if (!expression) throw new IllegalArgumentException();
    }

    /** checkArgument with a message template and its int argument. */
    public static void f(int value, String template, boolean expression) {
        if (!expression) throw new IllegalArgumentException(String.format(template, value));
    }

    /** checkArgument with a message template and its argument. */
    public static void j(String template, Object value, boolean expression) {
        if (!expression) throw new IllegalArgumentException(String.format(template, value));
    }
}
