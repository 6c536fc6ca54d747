package com.cyvaren.mobile.sdk._internal;

/**
 * Turns a captured image into the bytes sent for extraction.
 */
public interface IImageToByteArray {
}
