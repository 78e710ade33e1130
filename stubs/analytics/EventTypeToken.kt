// Stand-in for a Gson TypeToken<PostHogEvent> (com.google.gson.reflect): names the type to decode.
package analytics

import com.posthog.PostHogEvent
import java.lang.reflect.Type

class EventTypeToken {
    val type: Type = PostHogEvent::class.java
}
