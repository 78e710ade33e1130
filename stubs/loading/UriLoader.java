// Stand-in for Glide's UriLoader: loads local Uris (file, content, android.resource) with the source's fetchers.
package loading;

import android.net.Uri;

import com.bumptech.glide.load.data.e_2;

public final class UriLoader implements Loader {
    private final UriFetcherSource source;

    public UriLoader(UriFetcherSource source) {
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
}
