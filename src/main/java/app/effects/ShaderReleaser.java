/*
 * Releases the GL resources of a render pass bundle, a FaceRetouchFilter and a
 * BackgroundBlurRenderer when invoked as a Kotlin Function0. It also handles a list of extra
 * shaders and a list of extra texture ids. Shaders are released one by one, skipping null fields,
 * and each owner's frame buffers are reduced to texture ids that are deleted in one call per
 * owner. The GL context that created these objects must be current on the calling thread for the
 * deletions to apply.
 */
package app.effects;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

import org.webrtc.GlShader;
import org.webrtc.GlTextureFrameBuffer;

import app.replay.RenderPassBundle;

public final class ShaderReleaser implements Function0 {
    public final RenderPassBundle bundle;
    public final FaceRetouchFilter pipeline;
    public final GlShader shader;
    public final ArrayList shaders;
    public final BackgroundBlurRenderer tools;
    public final ArrayList textures;

    public ShaderReleaser(ArrayList shaders, GlShader shader, RenderPassBundle bundle, FaceRetouchFilter pipeline, BackgroundBlurRenderer tools, ArrayList textures) {
        this.shaders = shaders;
        this.shader = shader;
        this.bundle = bundle;
        this.pipeline = pipeline;
        this.tools = tools;
        this.textures = textures;
    }

    @Override
    public final Object invoke() {
        // Elements of the shaders list are released without a null check, so the list must hold
        // only non-null GlShader objects.
        Iterator it = this.shaders.iterator();
        while (it.hasNext()) {
            ((GlShader) it.next()).release();
        }
        GlShader glShader = this.shader;
        if (glShader != null) {
            glShader.release();
        }
        // The bundle fields are cast to GlShader here, so each must hold that type or null.
        GlShader bundleShader = (GlShader) this.bundle.shader;
        if (bundleShader != null) {
            bundleShader.release();
        }
        GlShader bundleSecondShader = (GlShader) this.bundle.secondShader;
        if (bundleSecondShader != null) {
            bundleSecondShader.release();
        }
        // listOfNotNull drops any null that textureIdOrNull returns, so only non-null ids reach
        // deleteTextures.
        LandmarkMath.deleteTextures(CollectionsKt.listOfNotNull(new Integer[]{LandmarkMath.textureIdOrNull((GlTextureFrameBuffer) this.bundle.primaryBuffer), LandmarkMath.textureIdOrNull((GlTextureFrameBuffer) this.bundle.secondaryBuffer)}));
        FaceRetouchFilter faceRetouchFilter = this.pipeline;
        GlShader oesShader = faceRetouchFilter.oesShader;
        if (oesShader != null) {
            oesShader.release();
        }
        GlShader plainShader = faceRetouchFilter.plainShader;
        if (plainShader != null) {
            plainShader.release();
        }
        GlShader blurShader = faceRetouchFilter.blurShader;
        if (blurShader != null) {
            blurShader.release();
        }
        GlShader retouchShader = faceRetouchFilter.retouchShader;
        if (retouchShader != null) {
            retouchShader.release();
        }
        GlShader extremeShader = faceRetouchFilter.extremeShader;
        if (extremeShader != null) {
            extremeShader.release();
        }
        GlShader maskedBlurShader = faceRetouchFilter.maskedBlurShader;
        if (maskedBlurShader != null) {
            maskedBlurShader.release();
        }
        // All seven filter buffers go into a single deleteTextures call.
        LandmarkMath.deleteTextures(CollectionsKt.listOfNotNull(new Integer[]{LandmarkMath.textureIdOrNull(faceRetouchFilter.inputBuffer), LandmarkMath.textureIdOrNull(faceRetouchFilter.blurBuffer), LandmarkMath.textureIdOrNull(faceRetouchFilter.outputBuffer), LandmarkMath.textureIdOrNull(faceRetouchFilter.quarterBuffer), LandmarkMath.textureIdOrNull(faceRetouchFilter.quarterBlurBuffer), LandmarkMath.textureIdOrNull(faceRetouchFilter.eighthBuffer), LandmarkMath.textureIdOrNull(faceRetouchFilter.eighthBlurBuffer)}));
        BackgroundBlurRenderer backgroundBlurRenderer = this.tools;
        GlShader backgroundOesShader = backgroundBlurRenderer.oesShader;
        if (backgroundOesShader != null) {
            backgroundOesShader.release();
        }
        GlShader regularShader = backgroundBlurRenderer.regularShader;
        if (regularShader != null) {
            regularShader.release();
        }
        GlShader backgroundBlurShader = backgroundBlurRenderer.blurShader;
        if (backgroundBlurShader != null) {
            backgroundBlurShader.release();
        }
        // No owner field is set to null here, so the owners still reference the deleted shaders
        // and textures afterwards.
        LandmarkMath.deleteTextures(CollectionsKt.listOfNotNull(new Integer[]{LandmarkMath.textureIdOrNull(backgroundBlurRenderer.primaryBuffer), LandmarkMath.textureIdOrNull(backgroundBlurRenderer.secondaryBuffer)}));
        // The extra texture list goes to deleteTextures as given, without the null filtering
        // applied above.
        LandmarkMath.deleteTextures(this.textures);
        return Unit.INSTANCE;
    }
}
