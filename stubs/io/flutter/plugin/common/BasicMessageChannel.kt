// Stand-in for the Flutter embedding's BasicMessageChannel: sends a message on a named channel and awaits the reply.
package io.flutter.plugin.common

class BasicMessageChannel(val messenger: BinaryMessenger, val name: String, val codec: MessageCodec) {
    /**
     * The form that also names a task queue and a flags word. The task queue only matters for incoming
     * messages, so a message is sent the same way as with the three-argument form.
     */
    constructor(messenger: BinaryMessenger, name: String, codec: MessageCodec, taskQueue: Any?, flags: Int) : this(messenger, name, codec)

    fun interface Reply {
        fun reply(reply: Any?)
    }

    /** The reply is whatever the Dart side answers; null when nothing listens on the channel. */
    fun send(message: Any?, reply: Reply?) {
        messenger.sendMessageWithReply(name, codec.encodeMessage(message), if (reply == null) null else { bytes -> reply.reply(codec.decodeMessage(bytes)) })
    }
}
