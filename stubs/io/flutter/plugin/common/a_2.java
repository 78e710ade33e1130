// Stand-in for the Flutter embedding's MethodChannel.Result, under its obfuscated name.
package io.flutter.plugin.common;

public interface a_2 {
    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void notImplemented();
}
