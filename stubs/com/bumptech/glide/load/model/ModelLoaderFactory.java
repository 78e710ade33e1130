// Stand-in for Glide's ModelLoaderFactory.
package com.bumptech.glide.load.model;

public interface ModelLoaderFactory {
    /** build: makes the loader, asking the registry for any loader it delegates to. */
    ModelLoader createFactory(MultiModelLoaderFactory registry);
}
