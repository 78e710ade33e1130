// Stand-in for the Flutter embedding's MessageCodec. The engine stand-in passes plain objects, so nothing is encoded.
package plugincommon

interface Codec
