// Stand-in for media3's Transformer.Listener under its obfuscated name: onError (a) and onCompleted (b).
package x1;

public interface l0_2 {
    void a(k composition, P exportResult, N_2 exception);

    void b(k composition, P exportResult);
}
