/*
 * Base for per-frame steps. Each filter gets the Frame and may change its shared transform in
 * place, which affects later filters and the screen draw, or may draw the frame elsewhere. release
 * frees the filter's resources and does nothing by default.
 */
package gl;

/**
 * One step of the FilterChain, run on the GL thread for each camera frame.
 */
public abstract class GlFilter {

    /**
     * A camera frame on its way through the chain.
     */
    public interface Frame {
        /**
         * The transform the frame is drawn with; filters change it in place.
         */
        float[] getTransform();

        /**
         * Time of the camera frame, in nanoseconds.
         */
        long getTimestamp();

        /**
         * Draws the frame, as transformed so far, into the current GL surface.
         */
        void draw(int width, int height);
    }

    public abstract void apply(Frame frame);

    /**
     * Frees what the filter holds; called on the GL thread when the preview is released.
     */
    public void release() {
    }
}
