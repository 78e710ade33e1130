// Stand-in for an invented clean-up job: frees a set of shaders, a texture and a pixel buffer on the GL thread.
package cleanup;

import android.opengl.GLES20;
import java.util.List;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import org.webrtc.GlShader;

public final class ReleaseTask implements Function0<Unit> {
    public final List<GlShader> shaders;
    /** Null when no texture was created. */
    public final Integer textureId;
    /** 0 when no pixel buffer was created. */
    public final int bufferId;
    public final int kind;

    public ReleaseTask(List<GlShader> shaders, Integer textureId, int bufferId, int kind) {
        this.shaders = shaders;
        this.textureId = textureId;
        this.bufferId = bufferId;
        this.kind = kind;
    }

    @Override
    public Unit invoke() {
        for (GlShader shader : shaders) {
            shader.release();
        }
        if (textureId != null) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        }
        if (bufferId != 0) {
            GLES20.glDeleteBuffers(1, new int[]{bufferId}, 0);
        }
        return Unit.INSTANCE;
    }
}
