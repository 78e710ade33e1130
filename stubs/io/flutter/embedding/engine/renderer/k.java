// Stand-in for the Flutter embedding's RenderSurface (io.flutter.embedding.engine.renderer), under its obfuscated
// name. The engine stand-in draws nothing, so the surface is only passed around.
package io.flutter.embedding.engine.renderer;

public interface k {
}
