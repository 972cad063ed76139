package com.samsung.image.listener;

/**
 * Why an image could not be loaded.
 */
public enum ImageLoadError {
    /** The download failed or its bytes are no image. */
    DOWNLOAD_FAILED
}
