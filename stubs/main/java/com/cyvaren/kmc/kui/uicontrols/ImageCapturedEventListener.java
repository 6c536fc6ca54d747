// Stand-in for the Cyvaren SDK's ImageCapturedEventListener (public API, not to be had here).
package com.cyvaren.kmc.kui.uicontrols;

public interface ImageCapturedEventListener {
    void onImageCaptured(IImagesCaptured imagesCaptured);
}
