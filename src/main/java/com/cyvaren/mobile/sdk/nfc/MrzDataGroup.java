/*
 * Parses the MRZ data group into text fields. parse expects tag 5F1F and reads its value. The
 * value's length picks a layout, and the value is cut at fixed positions into mrzFields, a map
 * keyed by tag strings such as "5A" or "5F57", with the whole text also stored under "5F1F".
 * toMrzResult copies chosen keys into a MrzResult, which strips '<' fillers from codes and numbers
 * and splits the name field. Every slice is decoded as UTF-8.
 */
package com.cyvaren.mobile.sdk.nfc;

import com.cyvaren.kmc.ken.engines.data.IMRZResult;
import com.cyvaren.kmc.kut.utilities.error.ErrorInfo;
import com.cyvaren.kmc.kut.utilities.error.KmcRuntimeException;
import com.cyvaren.mobile.sdk._internal.KmcLogger;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;

public class MrzDataGroup extends BaseDataGroup {
    private static final String TAG = "n";

    private enum DocumentType {
        TD_1,
        TD_2,
        TD_3
    }

    /**
     * Created inside parse, because parse runs during the base constructor and a field initializer
     * here would replace the filled map afterwards.
     */
    private HashMap<String, String> mrzFields;

    public MrzDataGroup(byte[] bytes) {
        super(bytes, 0x61);
    }

    /**
     * 88-byte layout, named by how toMrzResult reads the keys: document code 0-2, issuing state
     * 2-5, name 5-44, document number 44-53 with check digit 53, nationality 54-57, birth date
     * 57-63 with check 63, gender 64, expiry 65-71 with check 71, optional data 72-86. The last
     * two single characters are stored as 5F02 and 5F07, which toMrzResult does not pass on.
     */
    private void parseTd3(byte[] data) {
        mrzFields.put("5F03", new String(Arrays.copyOfRange(data, 0, 2), Charset.forName("UTF-8")));
        mrzFields.put("5F28", new String(Arrays.copyOfRange(data, 2, 5), Charset.forName("UTF-8")));
        mrzFields.put("5B", new String(Arrays.copyOfRange(data, 5, 44), Charset.forName("UTF-8")));
        mrzFields.put("5A", new String(Arrays.copyOfRange(data, 44, 53), Charset.forName("UTF-8")));
        // Unlike copyOfRange, direct indexing throws ArrayIndexOutOfBoundsException on short data,
        // so any value of 53 bytes or fewer fails here.
        mrzFields.put("5F04", new String(new byte[]{data[53]}, Charset.forName("UTF-8")));
        mrzFields.put("5F2C", new String(Arrays.copyOfRange(data, 54, 57), Charset.forName("UTF-8")));
        mrzFields.put("5F57", new String(Arrays.copyOfRange(data, 57, 63), Charset.forName("UTF-8")));
        mrzFields.put("5F05", new String(new byte[]{data[63]}, Charset.forName("UTF-8")));
        mrzFields.put("5F35", new String(new byte[]{data[64]}, Charset.forName("UTF-8")));
        mrzFields.put("59", new String(Arrays.copyOfRange(data, 65, 71), Charset.forName("UTF-8")));
        mrzFields.put("5F06", new String(new byte[]{data[71]}, Charset.forName("UTF-8")));
        mrzFields.put("53", new String(Arrays.copyOfRange(data, 72, 86), Charset.forName("UTF-8")));
        mrzFields.put("5F02", new String(new byte[]{data[86]}, Charset.forName("UTF-8")));
        mrzFields.put("5F07", new String(new byte[]{data[87]}, Charset.forName("UTF-8")));
    }

    /**
     * 72-byte layout: codes at 0-5 as in the 88-byte case, name 5-36, document number 36-45 with
     * check 45, nationality 46-49, birth date 49-55 with check 55, gender 56, expiry 57-63 with
     * check 63, optional data 64-71 and a final character at 71.
     */
    private void parseTd2(byte[] data) {
        mrzFields.put("5F03", new String(Arrays.copyOfRange(data, 0, 2), Charset.forName("UTF-8")));
        mrzFields.put("5F28", new String(Arrays.copyOfRange(data, 2, 5), Charset.forName("UTF-8")));
        mrzFields.put("5B", new String(Arrays.copyOfRange(data, 5, 36), Charset.forName("UTF-8")));

        mrzFields.put("5A", new String(Arrays.copyOfRange(data, 36, 45), Charset.forName("UTF-8")));
        mrzFields.put("5F04", new String(Arrays.copyOfRange(data, 45, 46), Charset.forName("UTF-8")));
        mrzFields.put("5F2C", new String(Arrays.copyOfRange(data, 46, 49), Charset.forName("UTF-8")));
        mrzFields.put("5F57", new String(Arrays.copyOfRange(data, 49, 55), Charset.forName("UTF-8")));
        mrzFields.put("5F05", new String(Arrays.copyOfRange(data, 55, 56), Charset.forName("UTF-8")));
        mrzFields.put("5F35", new String(Arrays.copyOfRange(data, 56, 57), Charset.forName("UTF-8")));
        mrzFields.put("59", new String(Arrays.copyOfRange(data, 57, 63), Charset.forName("UTF-8")));
        mrzFields.put("5F06", new String(Arrays.copyOfRange(data, 63, 64), Charset.forName("UTF-8")));
        mrzFields.put("53", new String(Arrays.copyOfRange(data, 64, 71), Charset.forName("UTF-8")));
        mrzFields.put("5F07", new String(Arrays.copyOfRange(data, 71, 72), Charset.forName("UTF-8")));
    }

    /**
     * 90-byte layout: document number 5-14 with check 14, birth date 30-36 with check 36, gender
     * 37, expiry 38-44 with check 44, nationality 45-48, a final character at 59, and the name
     * from 60 to the end, 30 bytes for a 90-byte value.
     */
    private void parseTd1(byte[] data) {
        mrzFields.put("5F03", new String(Arrays.copyOfRange(data, 0, 2), Charset.forName("UTF-8")));
        mrzFields.put("5F28", new String(Arrays.copyOfRange(data, 2, 5), Charset.forName("UTF-8")));
        mrzFields.put("5A", new String(Arrays.copyOfRange(data, 5, 14), Charset.forName("UTF-8")));
        mrzFields.put("5F04", new String(Arrays.copyOfRange(data, 14, 15), Charset.forName("UTF-8")));

        // Both branches produce the text of bytes 15-30 followed by that of 48-59, so key 53 joins
        // optional data from two places.
        String optEntries = new String(Arrays.copyOfRange(data, 15, 30), Charset.forName("UTF-8"));
        if (optEntries.isEmpty()) {
            optEntries = "";
            optEntries += new String(Arrays.copyOfRange(data, 48, 59), Charset.forName("UTF-8"));
        } else {
            String temp1 = new String(Arrays.copyOfRange(data, 15, 30), Charset.forName("UTF-8"));
            temp1 += new String(Arrays.copyOfRange(data, 48, 59), Charset.forName("UTF-8"));
            optEntries = temp1;
        }
        mrzFields.put("53", optEntries);
        mrzFields.put("5F57", new String(Arrays.copyOfRange(data, 30, 36), Charset.forName("UTF-8")));
        mrzFields.put("5F05", new String(Arrays.copyOfRange(data, 36, 37), Charset.forName("UTF-8")));
        mrzFields.put("5F35", new String(Arrays.copyOfRange(data, 37, 38), Charset.forName("UTF-8")));
        mrzFields.put("59", new String(Arrays.copyOfRange(data, 38, 44), Charset.forName("UTF-8")));
        mrzFields.put("5F06", new String(Arrays.copyOfRange(data, 44, 45), Charset.forName("UTF-8")));
        mrzFields.put("5F2C", new String(Arrays.copyOfRange(data, 45, 48), Charset.forName("UTF-8")));
        mrzFields.put("5F07", new String(Arrays.copyOfRange(data, 59, 60), Charset.forName("UTF-8")));
        mrzFields.put("5B", new String(Arrays.copyOfRange(data, 60, data.length), Charset.forName("UTF-8")));
    }

    /**
     * Only the value length picks the layout. 0x5A (90) gives TD_1 and 0x48 (72) gives TD_2. Every
     * other length, including the 88 bytes that parseTd3 reads, falls to TD_3.
     */
    private DocumentType documentTypeOf(int dg1Length) {
        if (dg1Length == 0x5A) {
            return DocumentType.TD_1;
        } else if (dg1Length == 0x48) {
            return DocumentType.TD_2;
        } else {
            return DocumentType.TD_3;
        }
    }

    @Override
    public void parse() {
        this.mrzFields = new HashMap<String, String>();
        int tag = this.readTag();
        if (tag != 0x5F1F) {
            KmcLogger.e(TAG, "TagError InvalidResponse");
            throw new KmcRuntimeException(ErrorInfo.KMC_NFC_EXCEPTION, new Exception("TagError InvalidResponse"));
        } else {
            // readValue moves past the 5F1F length, so data is the MRZ text alone; if that length
            // exceeds what remains, copyOfRange pads the tail with zeros.
            byte[] data = this.readValue();

            DocumentType dType = this.documentTypeOf(data.length);
            switch (dType) {
                case TD_1:
                    this.parseTd1(data);
                    break;
                case TD_2:
                    this.parseTd2(data);
                    break;
                case TD_3:
                default:
                    this.parseTd3(data);
            }

            // The full text becomes the MRZ string returned by MrzResult.getMRZ.
            mrzFields.put("5F1F", new String(data, Charset.forName("UTF-8")));
        }
    }

    /**
     * Values are set once in the constructor and only read afterwards through the getters.
     */
    private static class MrzResult implements IMRZResult {
        private String dateOfBirth;
        private String birthDateCheckDigit;
        private String dateOfExpiry;
        private String expiryDateCheckDigit;
        private String givenNames;
        private String surname;
        private String nationalityCode;
        private String gender;
        private String personalNumber;
        private String documentNumber;
        private String documentNumberCheckDigit;
        private String issuingStateCode;
        private String documentCode;
        private String mrzText;

        public MrzResult(
                String mrzText,
                String documentCode,
                String issuingStateCode,
                String documentNumber,
                String personalNumber,
                String documentNumberCheckDigit,
                String gender,
                String tempSurname,
                String names,
                String nationalityCode,
                String dateOfBirth,
                String birthDateCheckDigit,
                String dateOfExpiry,
                String expiryDateCheckDigit
        ) {
            this.mrzText = mrzText;
            // Fillers are removed entirely from codes and numbers, for example "AB123<<<<" becomes
            // "AB123", while issuing state and nationality are kept as given.
            this.documentCode = documentCode.replace("<", "");
            this.issuingStateCode = issuingStateCode;
            this.documentNumber = documentNumber.replace("<", "");
            this.personalNumber = personalNumber.replace("<", "");
            this.documentNumberCheckDigit = documentNumberCheckDigit;
            this.gender = gender;
            // Splitting on the double filler turns "X<Y<<Z<W<<<" into "X<Y" and "Z<W", since
            // String.split drops trailing empty parts. The surname becomes "X Y" and the given
            // names "Z W"; any part after the second is ignored.
            String[] parts = names.split("<<");
            // A holder with a primary identifier alone has no second part.
            this.givenNames = parts.length > 1 ? parts[1].replace("<", " ") : "";
            this.surname = parts[0].replace("<", " ");
            this.nationalityCode = nationalityCode;
            this.dateOfBirth = dateOfBirth;
            this.birthDateCheckDigit = birthDateCheckDigit;
            this.dateOfExpiry = dateOfExpiry;
            this.expiryDateCheckDigit = expiryDateCheckDigit;
        }

        @Override
        public String getDateOfBirth() {
            return dateOfBirth;
        }

        @Override
        public String getDateOfExpiry() {
            return dateOfExpiry;
        }

        @Override
        public String getDocumentCode() {
            return documentCode;
        }

        @Override
        public String getDocumentNumber() {
            return documentNumber;
        }

        @Override
        public String getGender() {
            return gender;
        }

        @Override
        public String getGivenNames() {
            return givenNames;
        }

        @Override
        public String getIssuingStateCode() {
            return issuingStateCode;
        }

        @Override
        public String getMRZ() {
            return mrzText;
        }

        @Override
        public String getNationalityCode() {
            return nationalityCode;
        }

        @Override
        public String getPersonalNumber() {
            return personalNumber;
        }

        @Override
        public String getSurname() {
            return surname;
        }
    }

    /**
     * Relies on parse having filled mrzFields, which the constructor ensures. Key 5B is passed
     * twice, as tempSurname and as names, and the constructor derives both surname and given names
     * from names.
     */
    public IMRZResult toMrzResult() {
        return new MrzResult(
                this.mrzFields.get("5F1F"),
                this.mrzFields.get("5F03"),
                this.mrzFields.get("5F28"),
                this.mrzFields.get("5A"),
                this.mrzFields.get("53"),
                this.mrzFields.get("5F04"),
                this.mrzFields.get("5F35"),
                this.mrzFields.get("5B"),
                this.mrzFields.get("5B"),
                this.mrzFields.get("5F2C"),
                this.mrzFields.get("5F57"),
                this.mrzFields.get("5F05"),
                this.mrzFields.get("59"),
                this.mrzFields.get("5F06")
        );
    }
}
