/*
 * Parses a face image data group and decodes its picture into a Bitmap. parse checks the nested
 * tag chain 7F61, 02, 7F60, A1 and then 5F2E or 7F2E, and hands the last value to parseImageData.
 * That method steps over fixed-size header fields by byte counts and reads a format byte. It then
 * checks for an image signature where the picture starts and decodes it with BitmapFactory for
 * JPEG or JP2Decoder for JPEG 2000. getFaceImage wraps the stored bitmap.
 */
package com.cyvaren.mobile.sdk.nfc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.gemalto.jp2.JP2Decoder;
import com.cyvaren.kmc.ken.engines.data.Image;
import com.cyvaren.kmc.kut.utilities.error.ErrorInfo;
import com.cyvaren.kmc.kut.utilities.error.KmcRuntimeException;
import com.cyvaren.mobile.sdk._internal.KmcLogger;

import java.util.Arrays;

public class FaceImageDataGroup extends BaseDataGroup {
    private static final String TAG = "o";


    private Bitmap _bitmap;

    // start of the embedded image, checked by detectImageFormat
    private int offset2 = 0;

    private static final byte[] jpegJfifHeader;

    static {
        jpegJfifHeader = new byte[]{ (byte)0xFF, (byte)0xD8, (byte)0xFF, (byte)0xE0, 0x00, 0x10, (byte)0x4A, (byte)0x46, 0x49, 0x46 };
    }

    private static final byte[] jp2SignatureBox;
    private static final byte[] j2kCodestreamMarker;
    private static final byte[] jp2SignatureTail;
    private static final byte[] jp2SignatureWithFileType;

    static {
        // JP2 signature box
        // 00 00 00 0C 6A 50 20 20 0D 0A
        jp2SignatureBox = new byte[] { 0x00, 0x00, 0x00, 0x0C, 0x6A, 0x50, 0x20, 0x20, 0x0D, 0x0A };

        // JPEG2000 signature codestream
        // FF 4F FF 51
        j2kCodestreamMarker = new byte[] { (byte)0xFF, (byte)0x4F, (byte)0xFF, (byte)0x51 };

        // JP2 signature tail
        // 0D 0A 87 0A
        jp2SignatureTail = new byte[] { 0x0D, 0x0A, (byte)0x87, 0x0A };

        // Complete JP2 signature box
        // 00 00 00 0C 6A 50 20 20 0D 0A 87 0A
        jp2SignatureWithFileType = new byte[] { 0x00, 0x00, 0x00, 0x0C, 0x6A, 0x50, 0x20, 0x20, 0x0D, 0x0A, (byte)0x87, 0x0A };
    }

    public FaceImageDataGroup(byte[] bytes) {
        super(bytes, 0x75);
    }

    /**
     * Format byte 0 gives JPEG and 1 gives JPEG_2000; any other value is logged and thrown as a
     * KmcRuntimeException, so the return after the switch is reached only for 0 or 1.
     */
    private String imageFormatName(int format) {
        /*
        0 = JPEG format.
        1 = JPEG 2000 format.
         */
        String result = "UnSupportedImageFormat";
        switch (format) {
            case 0:
                result = "JPEG";
                break;
            case 1:
                result = "JPEG_2000";
                break;
            default:
                KmcLogger.e(TAG, "UnSupported Image Format");
                throw new KmcRuntimeException(ErrorInfo.KMC_NFC_EXCEPTION, new Exception("UnSupported Image Format: " + format));
        }
        return result;
    }

    /**
     * Each comparison copies bytes starting at offset2. Arrays.copyOfRange zero-pads past the end,
     * so a truncated picture fails to match every signature and ends in the exception.
     */
    private String detectImageFormat(byte[] data) {
        // Any JPEG starts with SOI and a marker (FF D8 FF); JFIF, EXIF and plain ones differ after that.
        if (Arrays.equals(Arrays.copyOfRange(data, offset2, offset2 + 3), Arrays.copyOf(jpegJfifHeader, 3))) {
            return "JPEG";
        } else if (Arrays.equals(Arrays.copyOfRange(data, offset2, offset2 + this.jp2SignatureBox.length), this.jp2SignatureBox)
                || Arrays.equals(Arrays.copyOfRange(data, offset2, offset2 + this.j2kCodestreamMarker.length), this.j2kCodestreamMarker)
                || Arrays.equals(Arrays.copyOfRange(data, offset2, offset2 + this.jp2SignatureTail.length), this.jp2SignatureTail)
                || Arrays.equals(Arrays.copyOfRange(data, offset2, offset2 + this.jp2SignatureWithFileType.length), this.jp2SignatureWithFileType)) {
            return "JPEG_2000";
        }
        KmcLogger.e(TAG, "TagError InvalidImageFormat");
        throw new KmcRuntimeException(ErrorInfo.KMC_NFC_EXCEPTION, new Exception("TagError InvalidImageFormat"));
    }

    private void parseImageData(byte[] value) {
        int offset = 0;
        // skip the fixed-size header fields up to the number of feature points
        offset += 4;
        offset += 4;
        offset += 4;
        offset = offset + 2;
        offset = offset + 4;
        // The skips above add up to 18, so the feature point count is read from bytes 18 and 19 of
        // value.
        checkBounds(value, offset + 2);
        int noIntPoints = cardHelper.decodeTwoByteLength(Arrays.copyOfRange(value, offset, offset + 2));
        KmcLogger.d(TAG, "Number of feature points: " + noIntPoints);
        offset += 2;
        offset += 1;
        offset += 1;

        offset += 1;
        offset = offset + 3;
        offset = offset + 2;
        offset = offset + 3;
        offset = offset + 3;
        offset = offset + 8 * noIntPoints; // eight bytes for each feature point
        offset = offset + 1; // this byte tells whether data is in JPEG or JPEG 2000 data format:
                             // 0 = JPEG format
                             // 1 = JPEG 2000 format
        checkBounds(value, offset + 1);
        // Tracing the skips, this byte sits at index 35 + 8 * count, for example 35 with no
        // feature points and 43 with one.
        String imageFormatVal = imageFormatName(value[offset]& 0xFF);

        offset = offset + 1;
        offset = offset + 2;
        offset = offset + 2;
        offset = offset + 1;
        offset = offset + 1;
        offset = offset + 2;
        offset = offset + 2;
        // The eleven bytes skipped after the format byte put the picture at 46 + 8 * count. An
        // offset equal to value.length passes here and leaves nothing for detectImageFormat to
        // match, so that call throws.
        checkBounds(value, offset);
        offset2 = offset;
        // Called for its check, which throws unless a JPEG or JPEG 2000 signature starts at
        // offset2; the decoder below is chosen by the format byte, not by this result.
        detectImageFormat(value);
        byte[] imageBytes = Arrays.copyOfRange(value, offset, value.length);
        if (imageFormatVal.equalsIgnoreCase("JPEG")) {
            // BitmapFactory.decodeByteArray returns null for bytes it cannot decode, which leaves
            // _bitmap null.
            this._bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
        } else {
            JP2Decoder jp2Decoder = new JP2Decoder(imageBytes);
            this._bitmap = jp2Decoder.decode();
        }
    }

    /**
     * end is exclusive, so end equal to value.length passes, while a negative end or anything past
     * the array throws.
     */
    private void checkBounds(byte[] value, int end) {
        if (end < 0 || end > value.length) {
            KmcLogger.e(TAG, "TagError InvalidResponse");
            throw new KmcRuntimeException(ErrorInfo.KMC_NFC_EXCEPTION, new Exception("TagError InvalidResponse"));
        }
    }

    public Image getFaceImage() {
        return new Image(this._bitmap);
    }

    @Override
    public void parse() {
        int tag = this.readTag();
        if (tag != 0x7F61) {
            KmcLogger.e(TAG, "TagError InvalidResponse");
            throw new KmcRuntimeException(ErrorInfo.KMC_NFC_EXCEPTION, new Exception("TagError InvalidResponse"));
        } else {
            // Only the 7F61 length is consumed, so the next readTag lands on the first tag nested
            // inside it.
            this.readLength();
            tag = this.readTag();
            if (tag != 0x02) {
                KmcLogger.e(TAG, "TagError InvalidResponse");
                throw new KmcRuntimeException(ErrorInfo.KMC_NFC_EXCEPTION, new Exception("TagError InvalidResponse"));
            }

            byte[] value = this.readValue();
            // The count comes from the 02 value, but parse reads only one 7F60 instance below.
            byte numInstances = value[0];
            tag = this.readTag();
            if (tag != 0x7F60) {
                KmcLogger.e(TAG, "TagError InvalidResponse");
                throw new KmcRuntimeException(ErrorInfo.KMC_NFC_EXCEPTION, new Exception("TagError InvalidResponse"));
            }

            this.readLength();

            tag = this.readTag();
            if (tag != 0xA1) {
                KmcLogger.e(TAG, "TagError InvalidResponse");
                throw new KmcRuntimeException(ErrorInfo.KMC_NFC_EXCEPTION, new Exception("TagError InvalidResponse"));
            }
            // The A1 value is read only to move offset past it.
            value = this.readValue();
            tag = this.readTag();
            if (tag != 0x5F2E && tag != 0x7F2E) {
                KmcLogger.e(TAG, "TagError InvalidResponse");
                throw new KmcRuntimeException(ErrorInfo.KMC_NFC_EXCEPTION, new Exception("TagError InvalidResponse"));
            }

            // This 5F2E or 7F2E value holds the image header and the picture, which parseImageData
            // takes apart.
            value = this.readValue();
            parseImageData(value);
        }
    }
}
