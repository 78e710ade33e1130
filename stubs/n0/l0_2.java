// Stand-in for media3's SpeedChangeEffect under its obfuscated name.
package n0;

public final class l0_2 {
    public final float speed;

    public l0_2(float speed) {
        this.speed = speed;
    }
}
