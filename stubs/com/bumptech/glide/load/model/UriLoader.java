// Stand-in for Glide's UriLoader: loads local Uris (file, content, android.resource) with the source's fetchers.
package com.bumptech.glide.load.model;

import android.net.Uri;

import com.bumptech.glide.load.data.e_2;

public final class UriLoader implements ModelLoader {
    private final LocalUriFetcherFactory source;

    public UriLoader(LocalUriFetcherFactory source) {
        this.source = source;
    }

    @Override
    public boolean handles(Object model) {
        if (!(model instanceof Uri)) {
            return false;
        }
        String scheme = ((Uri) model).getScheme();
        return "file".equals(scheme) || "content".equals(scheme) || "android.resource".equals(scheme);
    }

    @Override
    public e_2 buildFetcher(Object model) {
        return source.createContentFetcher((Uri) model);
    }

    /** The source of the fetchers that open local Uris. */
    public interface LocalUriFetcherFactory {
        e_2 createContentFetcher(Uri uri);
    }
}
