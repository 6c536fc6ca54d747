// Stand-in for the Cyvaren SDK's Flash (public API, not to be had here): the camera's flash modes.
package com.cyvaren.kmc.kui.uicontrols.data;

public enum Flash {
    OFF,
    ON
}
