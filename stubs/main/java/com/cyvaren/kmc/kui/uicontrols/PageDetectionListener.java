// Stand-in for the Cyvaren SDK's PageDetectionListener (public API, not to be had here).
package com.cyvaren.kmc.kui.uicontrols;

public interface PageDetectionListener {
    void onPageDetected(PageDetectionEvent event);
}
