// Stand-in for an on-device face finding engine (none served that runs here): it finds no face in any image.
package com.cyvaren.kmc.ken.engines;

import android.content.Context;

import com.cyvaren.kmc.ken.engines.data.Image;

public class FaceFinder {
    public FaceFinder(Context context) {
    }

    /** The face cut out of the image, or null when none is found: always null here. */
    public Image find(Image image) {
        return null;
    }
}
