package app.effects;

import java.util.concurrent.ThreadFactory;

/* kind 0 creates the face tracker thread, any other kind the person segmentation thread. */
public final class NamedThreadFactory implements ThreadFactory {
    public final int kind;

    public NamedThreadFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        switch (this.kind) {
            case 0:
                return new Thread(runnable, "sl-face-tracker");
            default:
                return new Thread(new DispatchRunnable(runnable, 0), "sl-person-seg");
        }
    }
}
