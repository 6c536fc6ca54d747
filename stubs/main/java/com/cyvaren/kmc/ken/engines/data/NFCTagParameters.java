// Stand-in for the Cyvaren SDK's NFCTagParameters (public API, not to be had here): the BAC key data and the read listeners.
package com.cyvaren.kmc.ken.engines.data;

public class NFCTagParameters {
    private final String idNumber;
    private final String dateOfBirth;
    private final String expirationDate;
    private final ITagDetectedListener tagDetectedListener;
    private final ITagReadListener tagReadListener;

    /** Dates as in the MRZ (YYMMDD); the document number with its fillers, as in the MRZ. */
    public NFCTagParameters(String idNumber, String dateOfBirth, String expirationDate,
                            ITagDetectedListener tagDetectedListener, ITagReadListener tagReadListener) {
        this.idNumber = idNumber;
        this.dateOfBirth = dateOfBirth;
        this.expirationDate = expirationDate;
        this.tagDetectedListener = tagDetectedListener;
        this.tagReadListener = tagReadListener;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public ITagDetectedListener getTagDetectedListener() {
        return tagDetectedListener;
    }

    public ITagReadListener getTagReadListener() {
        return tagReadListener;
    }
}
