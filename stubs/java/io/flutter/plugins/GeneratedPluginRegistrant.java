// Stand-in for the class the Flutter tool generates (not served): the app registers no Flutter
// plugins in this host-only build.
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
    }
}
