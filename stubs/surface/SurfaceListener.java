// Stand-in for the Flutter embedding's callback that is told when the render surface comes and goes.
package surface;

public interface SurfaceListener {
    void setSurface(io.flutter.embedding.engine.renderer.k surface);

    void clearSurface();
}
