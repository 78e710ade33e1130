// Stand-in for Glide's AssetUriLoader.AssetFetcherFactory.
package loading;

import android.content.res.AssetManager;

import com.bumptech.glide.load.data.e_2;

public interface AssetFetcherSource {
    e_2 createAssetFetcher(AssetManager assetManager, String assetPath);
}
