// Stand-in for the Cyvaren SDK's CropType (public API, not to be had here): how ImageProcessor crops.
package com.cyvaren.kmc.ken.engines.processing;

public enum CropType {
    CROP_NONE,
    CROP_TETRAGON
}
