// Stand-in for Glide's ModelLoader: says whether it can load a model and gives the fetcher that loads it.
package loading;

import com.bumptech.glide.load.data.e_2;

public interface Loader {
    boolean handles(Object model);

    /** The fetcher for the model, or null when it cannot be loaded. */
    e_2 buildFetcher(Object model);
}
