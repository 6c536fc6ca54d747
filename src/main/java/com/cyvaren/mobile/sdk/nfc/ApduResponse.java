/*
 * Wraps a response APDU, copying the bytes both on the way in and on the way out. It splits the
 * response into body data and the two trailing status bytes SW1 and SW2.
 */
package com.cyvaren.mobile.sdk.nfc;

public class ApduResponse {
    
    public ApduResponse(byte[] bytes) {
        // Cloning first means a null array throws NullPointerException. The length check then
        // guarantees at least two bytes, which lets the getters index from the end.
        this.bytes = bytes.clone();
        validateLength(this.bytes);
    }

    private static void validateLength(byte[] bytes) {
        if (bytes.length < 2) {
            throw new IllegalArgumentException("apdu must be at least 2 bytes long");
        }
    }
    
    public byte[] getBytes() {
        return bytes.clone();
    }

    // Everything before the two trailing status bytes
    public byte[] getData() {
        int dataLength = bytes.length - 2;
        byte[] data = new byte[dataLength];
        System.arraycopy(bytes, 0, data, 0, dataLength);
        return data;
    }

    public byte getSw1() {
        return bytes[bytes.length - 2];
    }
    
    public byte getSw2() {
        return bytes[bytes.length - 1];
    }
    
    @Override
    public String toString(){
        // Integer.toHexString widens the signed byte, so a status byte 0x90 prints as ffffff90.
        return "ApduResponse: " + bytes.length + " bytes, SW1= " + Integer.toHexString(getSw1()) + " bytes,SW2= " + Integer.toHexString(getSw2());
    }
    
    private byte[] bytes;
}
