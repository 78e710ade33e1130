// Stand-in for Glide's DataUrlLoader: loads "data:image/...;base64," strings with the decoder it is given.
package com.bumptech.glide.load.model;

import com.bumptech.glide.load.data.e_2;

import java.io.IOException;
import java.io.InputStream;

/**
 * Matches data:image strings and decodes them through the given decoder.
 */
public final class DataUrlLoader implements ModelLoader {
    private final io.flutter.plugin.editing.i_2 decoder;

    public DataUrlLoader(io.flutter.plugin.editing.i_2 decoder) {
        this.decoder = decoder;
    }

    @Override
    public boolean handles(Object model) {
        return model instanceof String && ((String) model).startsWith("data:image");
    }

    @Override
    public e_2 buildFetcher(Object model) {
        String dataUrl = (String) model;
        return new e_2() {
            private InputStream data;

            @Override
            public void loadData(DataCallback callback) {
                try {
                    data = decoder.decode(dataUrl);
                } catch (IllegalArgumentException e) {
                    callback.onLoadFailed(e);
                    return;
                }
                callback.onDataReady(data);
            }

            @Override
            public void cleanup() {
                try {
                    if (data != null) {
                        data.close();
                    }
                } catch (IOException ignored) {
                    // An in-memory stream has nothing to release.
                }
            }

            @Override
            public void cancel() {
            }

            @Override
            public Class getDataClass() {
                return InputStream.class;
            }
        };
    }
}
