// Stand-in for the Cyvaren SDK's ITagData (public API, not to be had here): what was read from a chip.
package com.cyvaren.kmc.ken.engines.data;

public interface ITagData {
    byte[] getDocumentSecurityObject();

    Image getFaceImage();

    IMRZResult getMRZInformation();
}
