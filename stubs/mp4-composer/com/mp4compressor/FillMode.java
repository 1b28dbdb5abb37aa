package com.mp4compressor;

/**
 * Stand-in for Mp4Composer-android's FillMode (a renamed copy that no registry serves here): how the
 * picture fits the output size.
 */
public enum FillMode {
    PRESERVE_ASPECT_FIT
}
