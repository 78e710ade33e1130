// Stand-in for Glide's AssetPathFetcher (com.bumptech.glide.load.data), under its obfuscated name: opens a file of the
// APK's assets, as a stream (kind 0) or a file descriptor (kind 1).
package com.bumptech.glide.load.data;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public final class k implements e_2 {
    private final AssetManager assetManager;
    private final String assetPath;
    public final int kind;
    private Closeable data;

    public k(AssetManager assetManager, String assetPath, int kind) {
        this.assetManager = assetManager;
        this.assetPath = assetPath;
        this.kind = kind;
    }

    @Override
    public void loadData(DataCallback callback) {
        try {
            data = kind == 0 ? assetManager.open(assetPath) : assetManager.openFd(assetPath);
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
