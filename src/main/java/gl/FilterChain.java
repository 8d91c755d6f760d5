/*
 * Runs a fixed list of GlFilters, in order, over each frame and releases them all together; the
 * list is held as passed, not copied.
 */
package gl;

import java.util.List;

/**
 * The filters that each preview frame passes, in list order, on the GL thread.
 */
public class FilterChain {
    private final List<GlFilter> filters;

    public FilterChain(List<GlFilter> filters) {
        this.filters = filters;
    }

    void apply(GlFilter.Frame frame) {
        for (GlFilter filter : filters) {
            filter.apply(frame);
        }
    }

    void release() {
        for (GlFilter filter : filters) {
            filter.release();
        }
    }
}
