// Stand-in for the Cyvaren SDK's tag-read listener (public API, not to be had here): the data read, or the error.
package com.cyvaren.kmc.ken.engines.data;

public interface ITagReadListener {
    void onTagRead(ITagData data, Exception error);
}
