// Stand-in for the Cyvaren SDK's ErrorInfo (public API, not to be had here): the error codes the code names.
package com.cyvaren.kmc.kut.utilities.error;

public enum ErrorInfo {
    KMC_EV_PROCESS_PAGE_BUSY,
    KMC_LICENSE_INVALID,
    KMC_NFC_CERTIFICATE_EXPIRED,
    KMC_NFC_CERTIFICATE_VALIDATION_FAILED,
    KMC_NFC_EXCEPTION,
    KMC_NFC_MASTERLIST_NOT_EXIST,
    KMC_NFC_NOT_ENABLED,
    KMC_NFC_NOT_SUPPORTED,
    KMC_NFC_NO_TAG_SUPPORTED,
    KMC_NFC_TAG_CONNECT_ERROR
}
