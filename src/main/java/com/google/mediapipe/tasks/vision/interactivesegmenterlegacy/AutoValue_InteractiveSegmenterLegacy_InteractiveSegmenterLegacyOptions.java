/*
 * Immutable value type for the legacy interactive segmenter options, built only through the nested
 * Builder. The Builder stores each setting, and autoBuild checks that the three required ones were
 * given before calling the private constructor. equals, hashCode and toString all cover the same
 * five fields, so two options built from equal settings compare and hash alike.
 */
package com.google.mediapipe.tasks.vision.interactivesegmenterlegacy;

import com.google.mediapipe.framework.image.MPImage;
import com.google.mediapipe.tasks.core.BaseOptions;
import com.google.mediapipe.tasks.core.ErrorListener;
import com.google.mediapipe.tasks.core.OutputHandler;
import com.google.mediapipe.tasks.vision.imagesegmenter.ImageSegmenterResult;

import java.util.Optional;

final class AutoValue_InteractiveSegmenterLegacy_InteractiveSegmenterLegacyOptions
    extends InteractiveSegmenterLegacy.InteractiveSegmenterLegacyOptions {

  private final BaseOptions baseOptions;

  private final boolean outputConfidenceMasks;

  private final boolean outputCategoryMask;

  /**
   * Optional.empty when no listener was set on the builder; never null when built through it.
   */
  private final Optional<OutputHandler.ResultListener<ImageSegmenterResult, MPImage>> resultListener;

  private final Optional<ErrorListener> errorListener;

  /**
   * Private: the Builder's autoBuild is the only caller, after its required-field checks.
   */
  private AutoValue_InteractiveSegmenterLegacy_InteractiveSegmenterLegacyOptions(
      BaseOptions baseOptions,
      boolean outputConfidenceMasks,
      boolean outputCategoryMask,
      Optional<OutputHandler.ResultListener<ImageSegmenterResult, MPImage>> resultListener,
      Optional<ErrorListener> errorListener) {
    this.baseOptions = baseOptions;
    this.outputConfidenceMasks = outputConfidenceMasks;
    this.outputCategoryMask = outputCategoryMask;
    this.resultListener = resultListener;
    this.errorListener = errorListener;
  }

  @Override
  public BaseOptions baseOptions() {
    return baseOptions;
  }

  @Override
  public boolean outputConfidenceMasks() {
    return outputConfidenceMasks;
  }

  @Override
  public boolean outputCategoryMask() {
    return outputCategoryMask;
  }

  @Override
  public Optional<OutputHandler.ResultListener<ImageSegmenterResult, MPImage>> resultListener() {
    return resultListener;
  }

  @Override
  public Optional<ErrorListener> errorListener() {
    return errorListener;
  }

  @Override
  public String toString() {
    return "InteractiveSegmenterLegacyOptions{"
        + "baseOptions=" + baseOptions + ", "
        + "outputConfidenceMasks=" + outputConfidenceMasks + ", "
        + "outputCategoryMask=" + outputCategoryMask + ", "
        + "resultListener=" + resultListener + ", "
        + "errorListener=" + errorListener
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any implementation of the abstract options type can compare equal, since the other side is
    // read through its accessors rather than its fields.
    if (o instanceof InteractiveSegmenterLegacy.InteractiveSegmenterLegacyOptions) {
      InteractiveSegmenterLegacy.InteractiveSegmenterLegacyOptions that = (InteractiveSegmenterLegacy.InteractiveSegmenterLegacyOptions) o;
      // The two Optionals compare equal when both are empty or both hold equal listeners.
      return this.baseOptions.equals(that.baseOptions())
          && this.outputConfidenceMasks == that.outputConfidenceMasks()
          && this.outputCategoryMask == that.outputCategoryMask()
          && this.resultListener.equals(that.resultListener())
          && this.errorListener.equals(that.errorListener());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each field is folded in by multiplying the running value by 1000003 and XORing in the
    // field's hash. Booleans add 1231 for true and 1237 for false, the same values
    // Boolean.hashCode gives.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= baseOptions.hashCode();
    h$ *= 1000003;
    h$ ^= outputConfidenceMasks ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= outputCategoryMask ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= resultListener.hashCode();
    h$ *= 1000003;
    h$ ^= errorListener.hashCode();
    return h$;
  }

  public static final class Builder extends InteractiveSegmenterLegacy.InteractiveSegmenterLegacyOptions.Builder {
    private BaseOptions baseOptions;
    /**
     * Boxed so that null can mean never set, which autoBuild reports as missing.
     */
    private Boolean outputConfidenceMasks;
    private Boolean outputCategoryMask;
    /**
     * The listeners are optional and default to empty, so they are never reported missing.
     */
    private Optional<OutputHandler.ResultListener<ImageSegmenterResult, MPImage>> resultListener = Optional.empty();
    private Optional<ErrorListener> errorListener = Optional.empty();
    @Override
    public InteractiveSegmenterLegacy.InteractiveSegmenterLegacyOptions.Builder setBaseOptions(BaseOptions baseOptions) {
      // A null base options fails here at once rather than at build time.
      if (baseOptions == null) {
        throw new NullPointerException("Null baseOptions");
      }
      this.baseOptions = baseOptions;
      return this;
    }
    @Override
    public InteractiveSegmenterLegacy.InteractiveSegmenterLegacyOptions.Builder setOutputConfidenceMasks(boolean outputConfidenceMasks) {
      this.outputConfidenceMasks = outputConfidenceMasks;
      return this;
    }
    @Override
    public InteractiveSegmenterLegacy.InteractiveSegmenterLegacyOptions.Builder setOutputCategoryMask(boolean outputCategoryMask) {
      this.outputCategoryMask = outputCategoryMask;
      return this;
    }
    @Override
    public InteractiveSegmenterLegacy.InteractiveSegmenterLegacyOptions.Builder setResultListener(OutputHandler.ResultListener<ImageSegmenterResult, MPImage> resultListener) {
      // Optional.of throws NullPointerException for null, and once a listener is set it can only
      // be replaced, not cleared.
      this.resultListener = Optional.of(resultListener);
      return this;
    }
    @Override
    public InteractiveSegmenterLegacy.InteractiveSegmenterLegacyOptions.Builder setErrorListener(ErrorListener errorListener) {
      this.errorListener = Optional.of(errorListener);
      return this;
    }
    @Override
    public InteractiveSegmenterLegacy.InteractiveSegmenterLegacyOptions autoBuild() {
      // Every missing name is collected before throwing. For example, an unset baseOptions and
      // outputCategoryMask give the message Missing required properties: baseOptions
      // outputCategoryMask.
      String missing = "";
      if (this.baseOptions == null) {
        missing += " baseOptions";
      }
      if (this.outputConfidenceMasks == null) {
        missing += " outputConfidenceMasks";
      }
      if (this.outputCategoryMask == null) {
        missing += " outputCategoryMask";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // The boxed Booleans are unboxed here, which cannot fail since the checks above rejected
      // null. The builder keeps its values, so calling autoBuild again yields another equal
      // instance.
      return new AutoValue_InteractiveSegmenterLegacy_InteractiveSegmenterLegacyOptions(
          this.baseOptions,
          this.outputConfidenceMasks,
          this.outputCategoryMask,
          this.resultListener,
          this.errorListener);
    }
  }

}
