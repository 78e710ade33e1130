// Stand-in for an audio plugin's configuration (an invented package): format and extra properties.
package media;

import java.util.LinkedHashMap;

public final class AudioConfig {
    public final LinkedHashMap<String, Object> properties = new LinkedHashMap<>();
    public int sampleRate;
    public int numChannels;
    public int bitRate;
}
