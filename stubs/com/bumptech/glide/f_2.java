// Stand-in for an R8-merged class under a Glide name: a value with the kind of lambda it stands for.
package com.bumptech.glide;

/**
 * Several small library classes were merged into this one. Field n is the held value: for example the
 * value of an activity result contract's synchronous result.
 */
public class f_2 {
    public final Object n;
    public final int kind;

    public f_2(Object n, int kind) {
        this.n = n;
        this.kind = kind;
    }
}
