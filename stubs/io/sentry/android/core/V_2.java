// Stand-in for Sentry's EmptySecureContentProvider (io.sentry.android.core): a provider that serves nothing and lets no
// other package be granted Uri permissions on it.
package io.sentry.android.core;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import app.notifications.NotificationParams;

public class V_2 extends ContentProvider {
    private final NotificationParams securityCheck = new NotificationParams(10);

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        securityCheck.checkUriPermissionGrant(this);
        return null;
    }

    @Override
    public String getType(Uri uri) {
        securityCheck.checkUriPermissionGrant(this);
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        securityCheck.checkUriPermissionGrant(this);
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        securityCheck.checkUriPermissionGrant(this);
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        securityCheck.checkUriPermissionGrant(this);
        return 0;
    }
}
