/*
 * Adapts an Android IsoDep tag handle to CardSession. It connects lazily, applies the stored
 * timeout (40000 ms unless changed) on each reconnect and when a tag is set, sends raw command
 * bytes and wraps the reply in ApduResponse. The disabled flag makes getIsoDep return null, which
 * also turns off getMaxTransceiveLength, getTimeout and setTimeout on the tag. transceive,
 * ensureConnected and isTagConnected read the field directly. setIsoDep clears the flag.
 */
package com.cyvaren.mobile.sdk.nfc;

import android.nfc.tech.IsoDep;

import com.cyvaren.kmc.kut.utilities.error.ErrorInfo;
import com.cyvaren.kmc.kut.utilities.error.KmcRuntimeException;
import com.cyvaren.mobile.sdk._internal.KmcLogger;
import com.cyvaren.mobile.sdk._internal.dagger.ConnectionScope;
import com.cyvaren.mobile.sdk.nfcapi.CardSession;

@ConnectionScope
public class IsoDepTransceiver implements CardSession {

    private static final String TAG = CardSession.class.getSimpleName();

    private android.nfc.tech.IsoDep isoDep;

    private boolean disabled = false;

    /**
     * Kept in milliseconds so it can be reapplied whenever the tag is set or reconnected.
     */
    private int timeout = 40000;

    @Override
    public ApduResponse transceive(ApduCommand command) {
        try {
            if (!this.isoDep.isConnected()) {
                this.isoDep.connect();
            }

            byte[] response = this.isoDep.transceive(command.toBytes());
            return new ApduResponse(response);

        } catch (Throwable throwable) {
            // Checked exceptions from IsoDep, such as IOException, pass through undeclared; the
            // returned type only lets this line be written as a throw.
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public void setIsoDep(android.nfc.tech.IsoDep isoDepVal) {
        // A new tag re-enables the session; passing null clears the handle, and ensureConnected
        // then does nothing.
        disabled = false;
        isoDep = isoDepVal;

        // Connection comes first, so a connect failure throws KMC_NFC_TAG_CONNECT_ERROR and the
        // timeout line is not reached.
        ensureConnected();

        if (isoDepVal != null) {
            isoDepVal.setTimeout(timeout);
        }
    }

    @Override
    public int getMaxTransceiveLength() {
        // Returns 0 when no tag is set or the session is disabled.
        return getIsoDep() != null ? getIsoDep().getMaxTransceiveLength() : 0;
    }

    @Override
    public int getTimeout() {
        return  getIsoDep() != null ? getIsoDep().getTimeout() : 0;
    }

    @Override
    public android.nfc.tech.IsoDep getIsoDep() {
        // A disabled session returns null without trying to connect.
        if (disabled) return null;

        ensureConnected();

        return isoDep;
    }

    @Override
    public void ensureConnected() {
        if (isoDep != null && !isoDep.isConnected()) {
            try {
                isoDep.connect();
                // The timeout is set again after each reconnect.
                isoDep.setTimeout(timeout);
            } catch (Exception e) {
                KmcLogger.e(TAG, e);
                throw new KmcRuntimeException(ErrorInfo.KMC_NFC_TAG_CONNECT_ERROR, e);
            }
        }
    }

    @Override
    public void close() {
        if (isoDep != null)
            try {
                isoDep.close();
            } catch (Exception e) {
                KmcLogger.e(TAG, e);
                // The handle is kept after a failed close, so a later ensureConnected may connect
                // it again.
                throw new KmcRuntimeException(ErrorInfo.KMC_NFC_TAG_CONNECT_ERROR, e);
            }
    }

    @Override
    public boolean isTagConnected() {
        if (isoDep != null) {
            // A connect failure throws instead of returning false.
            ensureConnected();

            if (isoDep.isConnected()) return true;
        }

        return false;
    }

    @Override
    public void disable() {
        this.disabled = true;
    }

    @Override
    public boolean isDisabled() {
        return this.disabled;
    }

    @Override
    public void setTimeout(int timeout) {
        // The value is stored even with no tag or when disabled, and is applied at the next
        // setIsoDep or reconnect.
        this.timeout = timeout;

        if (getIsoDep() != null) {
            getIsoDep().setTimeout(timeout);
        }
    }

    // Rethrows any throwable, including checked ones, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so any Throwable is thrown as is.
        throw (T) thrown;
    }
}
