// Stand-in for the Cyvaren SDK's CameraInitializationListener (public API, not to be had here).
package com.cyvaren.kmc.kui.uicontrols;

public interface CameraInitializationListener {
    void onCameraInitialized(CameraInitializationEvent event);
}
