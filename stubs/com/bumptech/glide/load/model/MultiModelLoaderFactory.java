// Stand-in for Glide's MultiModelLoaderFactory: the registered loader factories, by model and data class.
package com.bumptech.glide.load.model;

import com.bumptech.glide.load.data.e_2;

import java.util.ArrayList;
import java.util.List;

public final class MultiModelLoaderFactory {
    private static final class Entry {
        final Class modelClass;
        final Class dataClass;
        final ModelLoaderFactory factory;

        Entry(Class modelClass, Class dataClass, ModelLoaderFactory factory) {
            this.modelClass = modelClass;
            this.dataClass = dataClass;
            this.factory = factory;
        }
    }

    private final List<Entry> entries = new ArrayList<>();
    // Entries whose factory is building right now; a factory that asks for its own kind of loader must not loop.
    private final List<Entry> building = new ArrayList<>();

    public synchronized MultiModelLoaderFactory append(Class modelClass, Class dataClass, ModelLoaderFactory factory) {
        entries.add(new Entry(modelClass, dataClass, factory));
        return this;
    }

    /** One loader over every registered factory for models of modelClass that give dataClass; the first to handle a model wins. */
    public synchronized ModelLoader build(Class modelClass, Class dataClass) {
        List<ModelLoader> loaders = new ArrayList<>();
        for (Entry entry : entries) {
            if (building.contains(entry) || !entry.modelClass.isAssignableFrom(modelClass) || !dataClass.isAssignableFrom(entry.dataClass)) {
                continue;
            }
            building.add(entry);
            try {
                loaders.add(entry.factory.createFactory(this));
            } finally {
                building.remove(entry);
            }
        }
        if (loaders.isEmpty()) {
            throw new IllegalStateException("No loader registered for " + modelClass.getName() + " to " + dataClass.getName());
        }
        if (loaders.size() == 1) {
            return loaders.get(0);
        }
        return new ModelLoader() {
            @Override
            public boolean handles(Object model) {
                for (ModelLoader loader : loaders) {
                    if (loader.handles(model)) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public e_2 buildFetcher(Object model) {
                for (ModelLoader loader : loaders) {
                    if (loader.handles(model)) {
                        e_2 fetcher = loader.buildFetcher(model);
                        if (fetcher != null) {
                            return fetcher;
                        }
                    }
                }
                return null;
            }
        };
    }
}
