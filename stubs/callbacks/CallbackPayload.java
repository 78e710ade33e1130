// Stand-in for the payload a callback of the analytics SDK receives (an invented package).
package callbacks;

public final class CallbackPayload {
    public final Object value;

    public CallbackPayload(Object value) {
        this.value = value;
    }
}
