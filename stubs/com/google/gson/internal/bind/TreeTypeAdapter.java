// Stand-in for Gson's TreeTypeAdapter (com.google.gson.internal.bind), holding its Gson in field c.
package com.google.gson.internal.bind;

import com.google.gson.j_2;

public final class TreeTypeAdapter {
    public final j_2 c;

    public TreeTypeAdapter(j_2 gson) {
        this.c = gson;
    }
}
