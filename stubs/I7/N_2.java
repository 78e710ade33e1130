// Stand-in for kotlin.Result.Failure under its obfuscated name: the exception a failed result holds.
package I7;

public final class N_2 {
    public final Throwable c;

    public N_2(Throwable exception) {
        this.c = exception;
    }
}
