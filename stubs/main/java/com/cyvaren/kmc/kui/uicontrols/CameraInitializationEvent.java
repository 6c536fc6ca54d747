// Stand-in for the Cyvaren SDK's CameraInitializationEvent (public API, not to be had here): the camera is ready.
package com.cyvaren.kmc.kui.uicontrols;

import java.util.EventObject;

public class CameraInitializationEvent extends EventObject {
    public CameraInitializationEvent(ImageCaptureView source) {
        super(source);
    }
}
