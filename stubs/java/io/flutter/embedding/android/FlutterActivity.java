// Stand-in for the Flutter embedding's FlutterActivity (not served). No Flutter UI runs in this
// host-only build: the activity attaches to the cached engine named in its intent and shows which
// page it was opened for and with which arguments (the last call the host sent to that engine,
// e.g. "initPage" with pageName/token/baseUrl...).
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ScrollView;
import android.widget.TextView;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.MethodCall;

import java.util.Map;

public class FlutterActivity extends Activity {
    public static final String EXTRA_CACHED_ENGINE_ID = "cached_engine_id";
    public static final String EXTRA_INITIAL_ROUTE = "route";
    public static final String DEFAULT_INITIAL_ROUTE = "/";

    private TextView pageView;

    public static class NewEngineIntentBuilder {
        private final Class<? extends FlutterActivity> activityClass;
        private String initialRoute = DEFAULT_INITIAL_ROUTE;

        protected NewEngineIntentBuilder(Class<? extends FlutterActivity> activityClass) {
            this.activityClass = activityClass;
        }

        public NewEngineIntentBuilder initialRoute(String initialRoute) {
            this.initialRoute = initialRoute;
            return this;
        }

        public Intent build(Context context) {
            return new Intent(context, activityClass).putExtra(EXTRA_INITIAL_ROUTE, initialRoute);
        }
    }

    public static class CachedEngineIntentBuilder {
        private final Class<? extends FlutterActivity> activityClass;
        private final String cachedEngineId;

        protected CachedEngineIntentBuilder(Class<? extends FlutterActivity> activityClass, String engineId) {
            this.activityClass = activityClass;
            this.cachedEngineId = engineId;
        }

        public Intent build(Context context) {
            return new Intent(context, activityClass).putExtra(EXTRA_CACHED_ENGINE_ID, cachedEngineId);
        }
    }

    /** Engine id from the intent, or null for a new-engine launch. */
    public String getCachedEngineId() {
        return getIntent() == null ? null : getIntent().getStringExtra(EXTRA_CACHED_ENGINE_ID);
    }

    /** The cached engine this activity is attached to, or null. */
    public FlutterEngine getFlutterEngine() {
        String id = getCachedEngineId();
        return id == null ? null : FlutterEngineCache.getInstance().get(id);
    }

    /** Text shown for the page: its name and arguments as the host sent them. */
    public String describePage() {
        StringBuilder text = new StringBuilder("Flutter page");
        FlutterEngine engine = getFlutterEngine();
        MethodCall call = engine == null ? null : engine.getDartExecutor().getLastReceivedCall();
        if (call == null) {
            String route = getIntent() == null ? null : getIntent().getStringExtra(EXTRA_INITIAL_ROUTE);
            text.append(": ").append(route == null ? DEFAULT_INITIAL_ROUTE : route);
            return text.toString();
        }
        Object pageName = call.argument("pageName");
        text.append(": ").append(pageName != null ? pageName : call.method);
        text.append("\n(").append(call.method).append(")");
        if (call.arguments instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) call.arguments).entrySet()) {
                text.append("\n").append(entry.getKey()).append(" = ").append(entry.getValue());
            }
        } else if (call.arguments != null) {
            text.append("\n").append(call.arguments);
        }
        return text.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageView = new TextView(this);
        pageView.setGravity(Gravity.START);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        pageView.setPadding(pad, pad, pad, pad);
        pageView.setText(describePage());
        ScrollView scroll = new ScrollView(this);
        scroll.addView(pageView);
        setContentView(scroll);
    }
}
