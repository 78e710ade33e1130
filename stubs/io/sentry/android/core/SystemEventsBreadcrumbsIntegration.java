// Stand-in for Sentry's SystemEventsBreadcrumbsIntegration (io.sentry.android.core): o registers the receiver for the system actions in x, which keeps each action as a breadcrumb.
package io.sentry.android.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SystemEventsBreadcrumbsIntegration {
    private final Context context;
    public final List<String> x;
    public final List<String> breadcrumbs = new CopyOnWriteArrayList<>();
    public BroadcastReceiver receiver;

    public SystemEventsBreadcrumbsIntegration(Context context, List<String> x) {
        this.context = context;
        this.x = x;
    }

    public void o(List<String> actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Unlike Sentry, which adds each event to the scopes as a breadcrumb, this keeps
                // only the action string in the local list.
                breadcrumbs.add(intent.getAction());
            }
        };
        context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
    }
}
