// Stand-in for the Cyvaren SDK's DocumentCaptureExperienceCriteriaHolder (public API, not to be had here): when a
// found page counts as steady and parallel enough to capture.
package com.cyvaren.kmc.kui.uicontrols.captureanimations;

public class DocumentCaptureExperienceCriteriaHolder {
    /** How long the page must hold steady before the picture is taken. */
    public long getStabilityDurationMs() {
        return 1000;
    }

    /** How far (a fraction of the preview's width) a corner may move between frames and still count as steady. */
    public float getStabilityTolerance() {
        return 0.02f;
    }

    /** How much (a fraction) opposite sides of the page may differ in length and still count as parallel. */
    public float getParallelTolerance() {
        return 0.15f;
    }
}
