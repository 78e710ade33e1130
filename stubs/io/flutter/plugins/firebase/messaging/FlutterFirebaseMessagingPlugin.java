// Stand-in for FlutterFire's FlutterFirebaseMessagingPlugin (io.flutter.plugins.firebase.messaging): hands new FCM tokens
// and the messages received in the foreground to Dart.
package io.flutter.plugins.firebase.messaging;

import app.live.MessageLiveData;
import app.messaging.PushMessage;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodChannel;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;


public class FlutterFirebaseMessagingPlugin implements FlutterPlugin {
    public static final String CHANNEL = "plugins.flutter.io/firebase_messaging";

    private MethodChannel channel;
    private FlutterFirebaseTokenLiveData tokens;
    private final Function1<String, Unit> tokenObserver = token -> {
        channel.invokeMethod("Messaging#onTokenRefresh", token);
        return Unit.INSTANCE;
    };
    private MessageLiveData messages;
    private final Function1<PushMessage, Unit> messageObserver = message -> {
        channel.invokeMethod("Messaging#onMessage", message.b());
        return Unit.INSTANCE;
    };

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        // Unlike the FlutterFire plugin, this one sets no method call handler on the channel, so
        // calls that Dart makes on it find no handler on the Android side.
        channel = new MethodChannel(binding.getBinaryMessenger(), CHANNEL);
        // The messaging service may get a token before or after the engine starts; both share this instance.
        synchronized (FlutterFirebaseTokenLiveData.class) {
            if (FlutterFirebaseTokenLiveData.getInstance() == null) FlutterFirebaseTokenLiveData.setInstance(new FlutterFirebaseTokenLiveData());
            tokens = FlutterFirebaseTokenLiveData.getInstance();
        }
        tokens.observe(tokenObserver);
        synchronized (MessageLiveData.class) {
            if (MessageLiveData.instance == null) MessageLiveData.instance = new MessageLiveData();
            messages = MessageLiveData.instance;
        }
        messages.observe(messageObserver);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        tokens.removeObserver(tokenObserver);
        messages.removeObserver(messageObserver);
    }
}
