package com.mp4compressor.filter;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for Mp4Composer-android's GlFilterGroup: several filters applied as one.
 */
public class GlFilterGroup extends GlFilter {

    private final List<GlFilter> filters;

    public GlFilterGroup(GlFilter... glFilters) {
        this.filters = Arrays.asList(glFilters);
    }
}
