// Stand-in for Glide's ModelLoader: says whether it can load a model and gives the fetcher that loads it.
package com.bumptech.glide.load.model;

import com.bumptech.glide.load.data.e_2;

public interface ModelLoader {
    boolean handles(Object model);

    /** The fetcher for the model, or null when it cannot be loaded. */
    e_2 buildFetcher(Object model);
}
