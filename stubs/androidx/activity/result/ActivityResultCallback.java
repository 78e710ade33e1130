// Stand-in for AndroidX Activity's ActivityResultCallback (androidx.activity.result).
package androidx.activity.result;

public interface ActivityResultCallback {
    /** onActivityResult; the result is an ActivityResult. */
    void onOfferResult(Object result);
}
