// Stand-in for the Cyvaren SDK's tag-detected listener (public API, not to be had here).
package com.cyvaren.kmc.ken.engines.data;

public interface ITagDetectedListener {
    void onTagDetected();
}
