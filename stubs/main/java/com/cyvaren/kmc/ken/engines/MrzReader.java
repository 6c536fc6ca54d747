// Stand-in for the Cyvaren SDK's on-device MRZ OCR engine (not to be had here): hands the reading on to Tesseract
// (Debian's tesseract-ocr, its `tesseract` command), then splits the MRZ it finds into its fields.
package com.cyvaren.kmc.ken.engines;

import com.cyvaren.kmc.ken.engines.data.Image;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MrzReader {
    private static final String MRZ_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789<";

    /**
     * The MRZ fields under the names of IMRZResult's getters, with "MRZ" for the lines joined, or null when no MRZ
     * (2 lines of 44 characters, 2 of 36 or 3 of 30) is found.
     */
    public Map<String, String> read(Image image) throws IOException, InterruptedException {
        String text = ImageCommand.output(image.getImageBitmap(), "tesseract", "stdout",
                "-c", "tessedit_char_whitelist=" + MRZ_CHARACTERS);
        List<String> lines = new ArrayList<>();
        for (String line : text.split("\n")) {
            if (!line.isBlank()) {
                lines.add(line.replace(" ", "").trim());
            }
        }
        for (int i = 0; i < lines.size(); i++) {
            int length = lines.get(i).length();
            int count = length == 30 ? 3 : length == 36 || length == 44 ? 2 : 0;
            if (count > 0 && i + count <= lines.size()
                    && lines.subList(i, i + count).stream().allMatch(line -> line.length() == length)) {
                return fields(String.join("", lines.subList(i, i + count)), length);
            }
        }
        return null;
    }

    /** The fields of an MRZ of lines of the given length, laid out as ICAO 9303 gives for TD1, TD2 and TD3. */
    private static Map<String, String> fields(String mrz, int lineLength) {
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("DocumentCode", mrz.substring(0, 2).replace("<", ""));
        fields.put("IssuingStateCode", mrz.substring(2, 5));
        String names;
        if (lineLength == 30) {
            fields.put("DocumentNumber", mrz.substring(5, 14).replace("<", ""));
            fields.put("DateOfBirth", mrz.substring(30, 36));
            fields.put("Gender", mrz.substring(37, 38));
            fields.put("DateOfExpiry", mrz.substring(38, 44));
            fields.put("NationalityCode", mrz.substring(45, 48));
            names = mrz.substring(60);
        } else {
            int line2 = lineLength;
            fields.put("DocumentNumber", mrz.substring(line2, line2 + 9).replace("<", ""));
            fields.put("NationalityCode", mrz.substring(line2 + 10, line2 + 13));
            fields.put("DateOfBirth", mrz.substring(line2 + 13, line2 + 19));
            fields.put("Gender", mrz.substring(line2 + 20, line2 + 21));
            fields.put("DateOfExpiry", mrz.substring(line2 + 21, line2 + 27));
            if (lineLength == 44) {
                fields.put("PersonalNumber", mrz.substring(line2 + 28, line2 + 42).replace("<", ""));
            }
            names = mrz.substring(5, lineLength);
        }
        String[] surnameAndGivenNames = names.split("<<", 2);
        fields.put("Surname", surnameAndGivenNames[0].replace('<', ' ').trim());
        fields.put("GivenNames", surnameAndGivenNames.length > 1 ? surnameAndGivenNames[1].replace('<', ' ').trim() : "");
        fields.put("MRZ", mrz);
        return fields;
    }
}
