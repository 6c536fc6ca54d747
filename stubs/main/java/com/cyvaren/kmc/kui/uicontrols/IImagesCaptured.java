// Stand-in for the Cyvaren SDK's IImagesCaptured (public API, not to be had here): the images of one capture.
package com.cyvaren.kmc.kui.uicontrols;

import com.cyvaren.kmc.ken.engines.data.Image;

public interface IImagesCaptured {
    Image getPrimaryImage();
}
