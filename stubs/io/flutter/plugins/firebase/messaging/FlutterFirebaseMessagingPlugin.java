// Stand-in for FlutterFire's FlutterFirebaseMessagingPlugin (io.flutter.plugins.firebase.messaging): hands new FCM tokens to Dart.
package io.flutter.plugins.firebase.messaging;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodChannel;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import regions.FaceRegions;

public class FlutterFirebaseMessagingPlugin implements FlutterPlugin {
    public static final String CHANNEL = "plugins.flutter.io/firebase_messaging";

    private MethodChannel channel;
    private FaceRegions tokens;
    private final Function1<String, Unit> tokenObserver = token -> {
        channel.invokeMethod("Messaging#onTokenRefresh", token);
        return Unit.INSTANCE;
    };

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(), CHANNEL);
        // The messaging service may get a token before or after the engine starts; both share this instance.
        synchronized (FaceRegions.class) {
            if (FaceRegions.getInstance() == null) FaceRegions.setInstance(new FaceRegions());
            tokens = FaceRegions.getInstance();
        }
        tokens.observe(tokenObserver);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        tokens.removeObserver(tokenObserver);
    }
}
