/*
 * Immutable value holding a direct message's conversation, sender, body and three fields that
 * hashCode treats as nullable, with field-by-field equality, hashing and a toString that lists
 * every field.
 */
package app.media;

import java.util.Objects;

public final class DmPush {
    public final String conversationId, senderId, senderName, body;
    public final String avatarUrl, replyUrl, replyToken;

    public DmPush(String conversationId, String senderId, String senderName, String body,
                  String avatarUrl, String replyUrl, String replyToken) {
        this.conversationId = conversationId;
        this.senderId = senderId;
        this.senderName = senderName;
        this.body = body;
        this.avatarUrl = avatarUrl;
        this.replyUrl = replyUrl;
        this.replyToken = replyToken;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DmPush)) return false;
        DmPush other = (DmPush) o;
        // Objects.equals makes each comparison null-safe, so two pushes with nulls in the same
        // fields can still be equal.
        return Objects.equals(conversationId, other.conversationId)
                && Objects.equals(senderId, other.senderId)
                && Objects.equals(senderName, other.senderName)
                && Objects.equals(body, other.body)
                && Objects.equals(avatarUrl, other.avatarUrl)
                && Objects.equals(replyUrl, other.replyUrl)
                && Objects.equals(replyToken, other.replyToken);
    }

    @Override
    public final int hashCode() {
        // The first four fields are hashed without a null check, so hashCode requires them to be
        // non-null; the last three add 0 when null. Each step multiplies by 31 before adding, so
        // field order affects the hash.
        int result = conversationId.hashCode();
        result = result * 31 + senderId.hashCode();
        result = result * 31 + senderName.hashCode();
        result = result * 31 + body.hashCode();
        result = result * 31 + (avatarUrl == null ? 0 : avatarUrl.hashCode());
        result = result * 31 + (replyUrl == null ? 0 : replyUrl.hashCode());
        result = result * 31 + (replyToken == null ? 0 : replyToken.hashCode());
        return result;
    }

    @Override
    public final String toString() {
        // Prints all seven fields in declaration order; a null field appears as "null".
        return "DmPush(conversationId=" + conversationId + ", senderId=" + senderId + ", senderName=" + senderName
                + ", body=" + body + ", avatarUrl=" + avatarUrl + ", replyUrl=" + replyUrl
                + ", replyToken=" + replyToken + ")";
    }
}
