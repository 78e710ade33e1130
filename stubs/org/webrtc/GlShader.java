// Stand-in for WebRTC's GlShader (org.webrtc): a shader program; nothing is compiled or drawn, but the
// attribute and uniform names the callers bind are checked against the sources as GL's linker would.
package org.webrtc;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GlShader {
    private static final Pattern DECLARATION =
            Pattern.compile("\\b(attribute|uniform)\\s+(?:(?:lowp|mediump|highp)\\s+)?\\w+\\s+(\\w+)\\s*[;\\[]");

    private final List<String> attributes = new ArrayList<>();
    private final List<String> uniforms = new ArrayList<>();
    private boolean released;

    public GlShader(String vertexSource, String fragmentSource) {
        collect(vertexSource);
        collect(fragmentSource);
    }

    private void collect(String source) {
        Matcher matcher = DECLARATION.matcher(source);
        while (matcher.find()) {
            List<String> names = matcher.group(1).equals("attribute") ? attributes : uniforms;
            if (!names.contains(matcher.group(2))) {
                names.add(matcher.group(2));
            }
        }
    }

    private void checkLive() {
        if (released) {
            throw new RuntimeException("The program has been released");
        }
    }

    /** Location of a declared uniform, in declaration order; a name the program lacks is an error. */
    public int getUniformLocation(String label) {
        checkLive();
        int location = uniforms.indexOf(label);
        if (location < 0) {
            throw new RuntimeException("Could not locate uniform '" + label + "' in program");
        }
        return location;
    }

    /** Binds a buffer to a declared attribute; a name the program lacks is an error. */
    public void setVertexAttribArray(String label, int dimension, FloatBuffer buffer) {
        checkLive();
        if (!attributes.contains(label)) {
            throw new RuntimeException("Could not locate '" + label + "' in program");
        }
        if (buffer == null) {
            throw new RuntimeException("The buffer for '" + label + "' is null");
        }
    }

    public void useProgram() {
        checkLive();
    }

    public void release() {
        released = true;
    }

    public boolean isReleased() {
        return released;
    }
}
