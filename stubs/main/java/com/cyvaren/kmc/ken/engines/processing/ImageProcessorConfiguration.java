// Stand-in for the Cyvaren SDK's ImageProcessorConfiguration (public API, not to be had here): the operations
// string with the crop settings.
package com.cyvaren.kmc.ken.engines.processing;

import com.cyvaren.kmc.ken.engines.data.BoundingTetragon;

public class ImageProcessorConfiguration {
    private final String operations;
    private CropType cropType = CropType.CROP_NONE;
    private BoundingTetragon croppingTetragon;

    public ImageProcessorConfiguration(String operations) {
        this.operations = operations;
    }

    /** Whether the operations string asks for operation, e.g. "_DoBinarization_". */
    public boolean hasOperation(String operation) {
        return operations != null && operations.contains(operation);
    }

    public CropType getCropType() {
        return cropType;
    }

    public void setCropType(CropType cropType) {
        this.cropType = cropType;
    }

    public BoundingTetragon getCroppingTetragon() {
        return croppingTetragon;
    }

    public void setCroppingTetragon(BoundingTetragon croppingTetragon) {
        this.croppingTetragon = croppingTetragon;
    }
}
