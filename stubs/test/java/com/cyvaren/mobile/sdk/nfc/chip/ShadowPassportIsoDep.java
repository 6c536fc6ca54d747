// Stand-in for the NFC radio link (a Robolectric shadow of IsoDep): hands each transceive to the PassportChip the tag came from.
package com.cyvaren.mobile.sdk.nfc.chip;

import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;

import java.io.IOException;

@Implements(IsoDep.class)
public class ShadowPassportIsoDep extends ShadowIsoDep {
    private Tag tag;

    @Implementation
    @Override
    protected void __constructor__(Tag tag) {
        this.tag = tag;
    }

    @Implementation
    @Override
    protected void connect() throws IOException {
        if (PassportChip.of(tag) == null) {
            throw new TagLostException();
        }
        super.connect();
    }

    @Implementation
    @Override
    protected byte[] transceive(byte[] data) throws IOException {
        PassportChip chip = PassportChip.of(tag);
        if (chip == null) {
            throw new TagLostException();
        }
        try {
            // Unlike a real IsoDep, which talks over the NFC radio, this stub passes the bytes to
            // the tag's PassportChip and wraps any exception it throws in an IOException.
            return chip.transceive(data);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
