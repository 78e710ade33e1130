// Stand-in for the Flutter embedding's holder of the current render surface.
package surface;

public final class SurfaceHolder {
    public io.flutter.embedding.engine.renderer.k renderSurface;
}
