// Stand-in for Glide's UriLoader.LocalUriFetcherFactory.
package loading;

import android.net.Uri;

import com.bumptech.glide.load.data.e_2;

public interface UriFetcherSource {
    e_2 createContentFetcher(Uri uri);
}
