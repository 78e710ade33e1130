// Stand-in for Glide's LocalUriFetcher (com.bumptech.glide.load.data), under its obfuscated name: opens a local Uri
// (content, file or android.resource) through the ContentResolver, as a stream (kind 0) or a file descriptor (kind 1).
package com.bumptech.glide.load.data;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class a_2 implements e_2 {
    private final ContentResolver contentResolver;
    private final Uri uri;
    public final int kind;
    private Closeable data;

    public a_2(ContentResolver contentResolver, Uri uri, int kind) {
        this.contentResolver = contentResolver;
        this.uri = uri;
        this.kind = kind;
    }

    @Override
    public void loadData(DataCallback callback) {
        try {
            data = kind == 0 ? contentResolver.openInputStream(uri) : contentResolver.openAssetFileDescriptor(uri, "r");
            if (data == null) {
                throw new FileNotFoundException("ContentResolver returned null for " + uri);
            }
        } catch (IOException e) {
            callback.onLoadFailed(e);
            return;
        }
        callback.onDataReady(data);
    }

    @Override
    public void cleanup() {
        if (data != null) {
            try {
                data.close();
            } catch (IOException ignored) {
                // Nothing is left to release.
            }
        }
    }

    @Override
    public void cancel() {
    }

    @Override
    public Class getDataClass() {
        return kind == 0 ? InputStream.class : AssetFileDescriptor.class;
    }
}
