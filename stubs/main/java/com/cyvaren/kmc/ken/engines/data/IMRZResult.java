// Stand-in for the Cyvaren SDK's IMRZResult (public API, not to be had here): the MRZ fields.
package com.cyvaren.kmc.ken.engines.data;

public interface IMRZResult {
    String getDateOfBirth();

    String getDateOfExpiry();

    String getDocumentCode();

    String getDocumentNumber();

    String getGender();

    String getGivenNames();

    String getIssuingStateCode();

    String getMRZ();

    String getNationalityCode();

    String getPersonalNumber();

    String getSurname();
}
