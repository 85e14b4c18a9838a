// Stand-in for the Flutter embedding's DartExecutor (not served). A plain host engine: no Dart
// code runs. It records the entrypoint it was asked to run and the method calls the host sent on
// each channel, and hands calls "from Dart" (dispatchFromDart, e.g. driven by a test) to the
// handler the host registered.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {

    public static class DartEntrypoint {
        public final String pathToBundle;
        public final String dartEntrypointFunctionName;

        public DartEntrypoint(String pathToBundle, String dartEntrypointFunctionName) {
            this.pathToBundle = pathToBundle;
            this.dartEntrypointFunctionName = dartEntrypointFunctionName;
        }

        public static DartEntrypoint createDefault() {
            return new DartEntrypoint("flutter_assets", "main");
        }
    }

    private DartEntrypoint entrypoint;
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private final Map<String, List<MethodCall>> received = new HashMap<>();
    private MethodCall lastReceived;

    public void executeDartEntrypoint(DartEntrypoint dartEntrypoint) {
        // A second call replaces the recorded entrypoint; Flutter's executor ignores any call
        // after the first, as Dart already runs.
        entrypoint = dartEntrypoint;
    }

    public boolean isExecutingDart() {
        return entrypoint != null;
    }

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public synchronized void deliverToDart(String channel, MethodCall call, MethodChannel.Result callback) {
        List<MethodCall> calls = received.get(channel);
        if (calls == null) {
            calls = new ArrayList<>();
            received.put(channel, calls);
        }
        calls.add(call);
        lastReceived = call;
        // No Dart side answers: the call is recorded and left unanswered, like a page that has not
        // registered a handler for it.
        if (callback != null) {
            callback.notImplemented();
        }
    }

    @Override
    public synchronized void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /** Stand-in: the calls the host sent on a channel, oldest first. */
    public synchronized List<MethodCall> getReceivedCalls(String channel) {
        List<MethodCall> calls = received.get(channel);
        return calls == null ? new ArrayList<MethodCall>() : new ArrayList<>(calls);
    }

    /** Stand-in: the last call the host sent on any channel, or null. */
    public synchronized MethodCall getLastReceivedCall() {
        return lastReceived;
    }

    /** Stand-in: a call made by the Dart side on a channel; false if the host set no handler. */
    public boolean dispatchFromDart(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler;
        synchronized (this) {
            handler = handlers.get(channel);
        }
        if (handler == null) {
            return false;
        }
        handler.onMethodCall(call, result);
        return true;
    }
}
