// Stand-in for media3's EditedMediaItemSequence under its obfuscated name.
package x1;

public final class y_2 {
    public final n7.x_2 editedMediaItems;

    public y_2(n7.x_2 editedMediaItems) {
        this.editedMediaItems = editedMediaItems;
    }
}
