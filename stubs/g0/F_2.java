// Stand-in for media3's MediaItem under its obfuscated name.
package g0;

/**
 * Holds a media item's parts, but unlike media3's MediaItem, equality here is identity rather than
 * field by field.
 */
public final class F_2 {
    public final String mediaId;
    public final z clippingConfiguration;
    public final C_2 localConfiguration;
    public final B_2 liveConfiguration;
    public final I_2 mediaMetadata;
    public final D requestMetadata;

    public F_2(String mediaId, z clipping, C_2 local, B_2 live, I_2 metadata, D request) {
        this.mediaId = mediaId;
        this.clippingConfiguration = clipping;
        this.localConfiguration = local;
        this.liveConfiguration = live;
        this.mediaMetadata = metadata;
        this.requestMetadata = request;
    }
}
