package com.mp4compressor;

/**
 * Stand-in for Mp4Composer-android's VideoFormatMimeType: the output video codec.
 */
public enum VideoFormatMimeType {
    AVC
}
