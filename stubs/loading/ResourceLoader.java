// Stand-in for two Glide loaders in one class: kind 0 is AssetUriLoader (file:///android_asset/ Uris, read from the
// AssetManager), kind 1 is ResourceLoader (resource ids, turned into android.resource Uris for the Uri loader).
package loading;

import android.content.ContentResolver;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;

import com.bumptech.glide.load.data.e_2;
import com.bumptech.glide.load.model.ModelLoader;

/**
 * buildFetcher returns the fetcher itself, whereas Glide's loaders return LoadData that pairs the
 * fetcher with a cache key.
 */
public final class ResourceLoader implements ModelLoader {
    private static final String ASSET_PREFIX = "file:///android_asset/";

    public final int kind;
    private final AssetManager assetManager;
    private final AssetFetcherSource assetSource;
    private final Resources resources;
    private final ModelLoader uriLoader;

    public ResourceLoader(int kind, AssetManager assetManager, AssetFetcherSource assetSource) {
        this.kind = kind;
        this.assetManager = assetManager;
        this.assetSource = assetSource;
        this.resources = null;
        this.uriLoader = null;
    }

    public ResourceLoader(Resources resources, ModelLoader uriLoader) {
        this.kind = 1;
        this.assetManager = null;
        this.assetSource = null;
        this.resources = resources;
        this.uriLoader = uriLoader;
    }

    @Override
    public boolean handles(Object model) {
        if (kind == 1) {
            return model instanceof Integer;
        }
        if (!(model instanceof Uri)) {
            return false;
        }
        Uri uri = (Uri) model;
        return "file".equals(uri.getScheme()) && !uri.getPathSegments().isEmpty() && "android_asset".equals(uri.getPathSegments().get(0));
    }

    @Override
    public e_2 buildFetcher(Object model) {
        if (kind == 0) {
            return assetSource.createAssetFetcher(assetManager, model.toString().substring(ASSET_PREFIX.length()));
        }
        int id = (Integer) model;
        Uri uri;
        try {
            uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + resources.getResourcePackageName(id) + '/'
                    + resources.getResourceTypeName(id) + '/' + resources.getResourceEntryName(id));
        } catch (Resources.NotFoundException e) {
            // This warning is logged every time, unlike Glide, which logs only when the tag is
            // loggable at WARN.
            Log.w("ResourceLoader", "Received invalid resource id: " + id, e);
            return null;
        }
        return uriLoader.buildFetcher(uri);
    }
}
