package com.mp4compressor.filter;

/**
 * Stand-in for Mp4Composer-android's GlFilter: the plain (pass-through) OpenGL filter.
 */
public class GlFilter {

    public GlFilter() {
    }
}
