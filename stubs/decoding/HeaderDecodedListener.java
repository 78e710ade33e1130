// Stand-in for the Flutter engine's image decoder header listener (io.flutter.embedding.engine).
package decoding;

import android.graphics.ColorSpace;
import android.graphics.ImageDecoder;
import android.util.Size;

import app.notifications.NotificationParams;
import imaging.DecodeRequest;

public final class HeaderDecodedListener implements ImageDecoder.OnHeaderDecodedListener {
    private final NotificationParams params;

    public HeaderDecodedListener(NotificationParams params) {
        this.params = params;
    }

    @Override
    public void onHeaderDecoded(ImageDecoder decoder, ImageDecoder.ImageInfo info, ImageDecoder.Source source) {
        // The engine uploads plain sRGB software bitmaps.
        decoder.setTargetColorSpace(ColorSpace.get(ColorSpace.Named.SRGB));
        decoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE);
        Size size = info.getSize();
        // The decoder's target is the metadata that learns the image size; without one there is nobody to tell.
        if (params.target != null) {
            ((DecodeRequest) params.target).onImageHeader(size.getWidth(), size.getHeight());
        }
    }
}
