// Stand-in for an on-device MRZ OCR engine (none served that runs here): it finds no MRZ in any image.
package com.cyvaren.kmc.ken.engines;

import com.cyvaren.kmc.ken.engines.data.Image;

import java.util.Map;

public class MrzReader {
    /** The MRZ fields, name to value, or null when no MRZ is found: always null here. */
    public Map<String, String> read(Image image) {
        return null;
    }
}
