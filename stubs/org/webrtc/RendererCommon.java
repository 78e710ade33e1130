// Stand-in for WebRTC's RendererCommon (org.webrtc): the matrix conversion the callers use.
package org.webrtc;

import android.graphics.Matrix;

public final class RendererCommon {
    private RendererCommon() {
    }

    /**
     * Turns a 3x3 android.graphics.Matrix (row-major, acting on (x, y, 1)) into the column-major 4x4
     * matrix GL expects for (x, y, 0, 1): x and y keep their rows, z passes through.
     */
    public static float[] convertMatrixFromAndroidGraphicsMatrix(Matrix matrix) {
        float[] m = new float[9];
        matrix.getValues(m);
        return new float[]{
                m[0], m[3], 0, m[6],
                m[1], m[4], 0, m[7],
                0, 0, 1, 0,
                m[2], m[5], 0, m[8],
        };
    }
}
