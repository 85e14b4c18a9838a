// Stand-in for the Flutter embedding's FlutterEngine (not served): a plain host engine that owns a
// DartExecutor (no Dart VM runs here).
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();

    public FlutterEngine(Context context) {
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    /**
     * Does nothing, unlike Flutter's engine.
     */
    public void destroy() {
    }
}
