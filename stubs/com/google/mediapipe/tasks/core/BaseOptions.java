// Stand-in for MediaPipe's BaseOptions (com.google.mediapipe.tasks.core): the model and the delegate.
package com.google.mediapipe.tasks.core;

import java.nio.ByteBuffer;
import java.util.Objects;

/**
 * This stub holds only a model buffer and a delegate, while MediaPipe's BaseOptions also accepts a
 * model file path or a file descriptor as the model asset.
 */
public final class BaseOptions {
    private final ByteBuffer modelAssetBuffer;
    private final Delegate delegate;

    private BaseOptions(ByteBuffer modelAssetBuffer, Delegate delegate) {
        this.modelAssetBuffer = modelAssetBuffer;
        this.delegate = delegate;
    }

    public static Builder builder() {
        return new Builder();
    }

    public ByteBuffer modelAssetBuffer() {
        return modelAssetBuffer;
    }

    public Delegate delegate() {
        return delegate;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BaseOptions)) {
            return false;
        }
        BaseOptions that = (BaseOptions) o;
        return Objects.equals(modelAssetBuffer, that.modelAssetBuffer) && delegate == that.delegate;
    }

    @Override
    public int hashCode() {
        return Objects.hash(modelAssetBuffer, delegate);
    }

    @Override
    public String toString() {
        return "BaseOptions{modelAssetBuffer=" + modelAssetBuffer + ", delegate=" + delegate + "}";
    }

    public static final class Builder {
        private ByteBuffer modelAssetBuffer;
        private Delegate delegate = Delegate.CPU;

        public Builder setModelAssetBuffer(ByteBuffer modelAssetBuffer) {
            this.modelAssetBuffer = modelAssetBuffer;
            return this;
        }

        public Builder setDelegate(Delegate delegate) {
            this.delegate = delegate;
            return this;
        }

        /** A model is required; the stand-in needs the bytes only to be present. */
        public BaseOptions build() {
            if (modelAssetBuffer == null) {
                throw new IllegalArgumentException("Please specify the model asset.");
            }
            return new BaseOptions(modelAssetBuffer, delegate);
        }
    }
}
