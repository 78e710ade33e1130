// Stand-in for AndroidX Activity's ActivityResultCallback (androidx.activity.result).
package activity;

public interface ResultCallback {
    /** onActivityResult; the result is an ActivityResultData. */
    void onOfferResult(Object result);
}
