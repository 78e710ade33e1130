// Stand-in for the Flutter embedding's FlutterPlugin interface, under its obfuscated name.
package u7;

public interface a_2 {
}
