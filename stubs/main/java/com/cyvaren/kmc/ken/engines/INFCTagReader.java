// Stand-in for the Cyvaren SDK's INFCTagReader (public API, not to be had here): reads an ePassport chip and checks its SOD.
package com.cyvaren.kmc.ken.engines;

import android.app.Activity;

import com.cyvaren.kmc.ken.engines.data.NFCTagParameters;
import com.cyvaren.mobile.sdk.extract.id.ICompletionListener;

public interface INFCTagReader {
    void readTag(NFCTagParameters params, Activity activity);

    void verifyDocumentSignerCertificate(byte[] sod, String masterListFile, ICompletionListener<Boolean> completion);
}
