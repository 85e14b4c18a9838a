// Stand-in for the Flutter embedding's BinaryMessenger (not served; this is a host engine, no Dart
// runs here). Only what MethodChannel needs to pass calls between the host and the "Dart side".
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Stand-in: a host -> Dart method call on the named channel (kept by the engine). */
    void deliverToDart(String channel, MethodCall call, MethodChannel.Result callback);

    /** Stand-in: where Dart -> host method calls on the named channel are handed; null removes it. */
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);
}
