// Stand-in for Flutter's FlutterActivity: creates the engine stand-in and hands it to configureFlutterEngine.
package flutterhost;

import android.app.Activity;
import android.os.Bundle;
import app.notifications.NotificationParams;
import io.flutter.embedding.engine.FlutterEngine;

public class FlutterHostActivity extends Activity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // As Flutter's activity does, the launch Intent's extras become the engine's switches.
        flutterEngine = new FlutterEngine(this, NotificationParams.parseSwitches(getIntent()).toStringArray());
        configureFlutterEngine(flutterEngine);
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    @Override
    protected void onDestroy() {
        flutterEngine.destroy();
        super.onDestroy();
    }
}
