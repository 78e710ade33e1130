// Stand-in for Glide's DataFetcher (com.bumptech.glide.load.data), under its obfuscated name.
package com.bumptech.glide.load.data;

public interface e_2 {
    interface DataCallback {
        void onDataReady(Object data);

        void onLoadFailed(Exception e);
    }

    void loadData(DataCallback callback);

    /** Closes what loadData opened. */
    void cleanup();

    void cancel();

    Class getDataClass();
}
