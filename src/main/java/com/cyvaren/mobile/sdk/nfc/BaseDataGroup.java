/*
 * Parses one chip data group held as tag-length-value bytes. The constructor skips the outer tag
 * byte and length, keeps the remaining bytes in content, then calls the subclass's parse. parse
 * walks _data through readTag, readLength and readValue. All three move the shared cursor offset
 * past what they consumed, so calls must follow the byte order of the data. The static hashes and
 * digest cover the whole raw group, including its outer tag and length.
 */
package com.cyvaren.mobile.sdk.nfc;

import android.util.Pair;

import com.cyvaren.kmc.kut.utilities.AppContextProvider;
import com.cyvaren.mobile.sdk._internal.dagger.Injector;
import com.cyvaren.mobile.sdk.nfcapi.ApduPadding;
import com.cyvaren.mobile.sdk.nfcapi.DataGroup;

import java.security.MessageDigest;
import java.util.Arrays;

public abstract class BaseDataGroup implements DataGroup {
    /**
     * Set by the subclass (0x75 for the face image, 0x61 for the MRZ) and returned by getTag; the
     * constructor skips the first byte of the data without comparing it with this value.
     */
    private int tag;
    private byte[] _data = new byte[0];
    public byte[] content = new byte[0];
    private int offset;

    protected ApduPadding cardHelper;

    public BaseDataGroup(byte[] data, int tag) {
        this.tag = tag;
        this._data = data;
        this.cardHelper = Injector.getInjector(AppContextProvider.getContext()).getCardHelper();

        // Offset 1 skips the single outer tag byte; readLength then moves past the outer length,
        // so content and parse both start at the first inner tag.
        this.offset = 1;
        this.readLength();
        this.content = Arrays.copyOfRange(this._data, this.offset, this._data.length);

        // parse runs inside this constructor, before any subclass field initializers. A subclass
        // field that parse sets and that also has an initializer is therefore reset once this
        // constructor returns.
        this.parse();
    }

    public abstract void parse();

    protected int getTag() {
        return this.tag;
    }

    public static byte[] sha1(byte[] message) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            digest.update(message);
            return digest.digest();
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] sha256(byte[] message) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(message);
            return digest.digest();
        } catch (Exception e) {
            return null;
        }
    }

    protected byte[] digest(String algorithm) {
        byte[] digest = new byte[0];

        // Algorithm names other than SHA256 or SHA1, in any letter case, return the empty array; a
        // failure inside sha1 or sha256 returns null.
        if (algorithm.equalsIgnoreCase("SHA256")) {
            digest = sha256(this._data);
        } else if (algorithm.equalsIgnoreCase("SHA1")) {
            digest = sha1(this._data);
        }

        return digest;
    }

    protected int readTag() {
        int tag = 0;
        // A first byte with its low five bits set is followed by a second tag byte.
        if ((_data[offset] & 0x1F) == 0x1F) {
            byte[] tagArr = Arrays.copyOfRange(_data, offset, offset + 2);
            tag = this.cardHelper.decodeTwoByteLength(tagArr);
            offset += 2;
        } else {
            tag = _data[offset] & 0xFF;
            offset++;
        }

        return tag;
    }

    protected int readLength() {
        int end;
        if (offset + 4 < _data.length) {
            end = offset + 4;
        } else {
            end = _data.length;
        }
        // At most four bytes are passed, fewer near the end of _data. The pair's first value is
        // taken as the length and its second as the number of bytes the length field took, which
        // is how far offset moves.
        Pair<Integer, Integer> pair =  this.cardHelper.decodeLength(Arrays.copyOfRange(_data, offset, end));
        Integer len = pair.first;
        Integer szLen = pair.second;
        offset += szLen;
        return len;
    }

    protected byte[] readValue() {
        int len = this.readLength();
        // Arrays.copyOfRange pads with zeros when offset + len runs past the end of _data, so a
        // value cut short is not rejected here.
        byte[] arr = Arrays.copyOfRange(_data, offset, offset + len);
        offset += len;
        return arr;
    }
}
