// Stand-in for an obfuscated library class (X6.e_2): a queue of pending tasks (f) that stops once l holds a failure.
package X6;

import java.util.ArrayList;

public final class e_2 {
    public final ArrayList<Y6.e_2> f = new ArrayList<>();
    public Object l;
}
