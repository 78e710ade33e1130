// Stand-in for a Flutter plugin's pending method result (y7.h_2, as MethodChannel.Result): the success reply.
package y7;

public interface h_2 {
    void success(Object result);
}
