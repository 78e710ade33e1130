// Stand-in for an obfuscated library class (f.k): callbacks that wait for it, run and cleared by its static c.
package f;

import java.util.ArrayList;
import java.util.List;

public final class k {
    public final List<Runnable> waiting = new ArrayList<>();

    public static void c(k owner) {
        List<Runnable> ready = new ArrayList<>(owner.waiting);
        owner.waiting.clear();
        for (Runnable callback : ready) {
            callback.run();
        }
    }
}
