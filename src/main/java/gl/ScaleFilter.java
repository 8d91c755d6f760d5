/*
 * Premultiplies the frame's transform by a matrix set from the UI thread, so the scale acts on top
 * of the display rotation.
 */
package gl;

import android.opengl.Matrix;

/**
 * Applies a transform, such as the digital zoom's scale, to each frame.
 */
public class ScaleFilter extends GlFilter {
    private volatile float[] matrix;
    private final float[] result = new float[16];

    public ScaleFilter() {
        matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
    }

    /**
     * Called on the UI thread; the next frame uses it.
     */
    public void setMatrix(float[] matrix) {
        // Cloned and swapped as one reference, so the caller may reuse its array and the GL thread
        // never sees a half-written matrix.
        this.matrix = matrix.clone();
    }

    @Override
    public void apply(Frame frame) {
        Matrix.multiplyMM(result, 0, matrix, 0, frame.getTransform(), 0);
        // multiplyMM needs a result array separate from its inputs, hence the scratch array and
        // the copy back.
        System.arraycopy(result, 0, frame.getTransform(), 0, 16);
    }
}
