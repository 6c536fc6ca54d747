/*
 * Hands out AsnLengthCodec objects through one shared provider instance; createCodec, and get
 * through it, build a new codec on every call.
 */
package com.cyvaren.mobile.sdk.nfc;

public final class AsnLengthCodecProvider implements javax.inject.Provider {
    private static final AsnLengthCodecProvider INSTANCE = new AsnLengthCodecProvider();

    public static AsnLengthCodecProvider getInstance() {
        return INSTANCE;
    }

    public AsnLengthCodec createCodec() {
        return new AsnLengthCodec();
    }

    @Override
    public Object get() {
        return createCodec();
    }
}
