// Stand-in for an obfuscated merged class (io.flutter.plugin.editing.i_2). Kind 9 is Glide's data-URL decoder; kind 12
// is a dependency-injection factory that gives the component graph a serial task queue on the component's executor.
package io.flutter.plugin.editing;

import android.util.Base64;

import components.Component;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import dagger.internal.DoubleCheck;
import provision.ValueProvider;
import io.flutter.plugin.common.BinaryMessenger.TaskQueue;

public final class i_2 implements ValueProvider {
    public final int kind;
    private final DoubleCheck component;

    public i_2(int kind) {
        this.kind = kind;
        this.component = null;
    }

    public i_2(DoubleCheck component, int kind) {
        this.kind = kind;
        this.component = component;
    }

    @Override
    public Object get() {
        if (kind != 12) {
            throw new IllegalStateException("Unknown kind " + kind);
        }
        return TaskQueue.serial(((Component) component.get()).executor);
    }

    /** The bytes of a base64 image data URL; anything else is rejected with IllegalArgumentException. */
    public InputStream decode(String url) {
        if (!url.startsWith("data:image")) {
            throw new IllegalArgumentException("Not a valid image data URL.");
        }
        int comma = url.indexOf(',');
        if (comma == -1) {
            throw new IllegalArgumentException("Missing comma in data URL.");
        }
        if (!url.substring(0, comma).endsWith(";base64")) {
            throw new IllegalArgumentException("Not a base64 image data URL.");
        }
        return new ByteArrayInputStream(Base64.decode(url.substring(comma + 1), Base64.DEFAULT));
    }
}
