/*
 * Holds the header, Lc, body and Le of a smart-card command APDU, and serializes them in that
 * order with toBytes. The constructor stores the data array reference as given, and getData
 * returns that same reference.
 */
package com.cyvaren.mobile.sdk.nfc;

public class ApduCommand {
    
    public ApduCommand(byte cla, byte ins, byte p1, byte p2, byte lc, byte[] data, byte le, boolean extended) {
        this.cla = cla;
        this.ins = ins;
        this.p1 = p1;
        this.p2 = p2;
        this.lc = lc;
        this._data = data;
        this.le = le;
        this.extended = extended;
    }
    
    public byte[] getData() {
        return _data;
    }

    public byte getCla() {
        return cla;
    }

    public byte getIns() {
        return ins;
    }

    public byte getP1() {
        return p1;
    }

    public byte getP2() {
        return p2;
    }

    public byte getLc() {
        return lc;
    }
    
    public byte getLe() {
        return le;
    }
    
    public boolean isExtended() {
        return extended;
    }
    
    
    // Header (CLA INS P1 P2), then Lc if set, the data if any, and Le if extended
    public byte[] toBytes() {
        
        // bytes is rebuilt from the header on every call, so repeated calls give the same result
        // and the field only keeps the last output.
        bytes = new byte[] {cla, ins, p1, p2 };

        // An Lc of zero is never written, but the data below is still appended even then.
        if(lc != 0) {
            // ArrayUtils.add returns a new array one byte longer, so bytes is reassigned at each
            // step.
            bytes = org.apache.commons.lang3.ArrayUtils.add(bytes, lc);
        }
        
        if (_data != null && _data.length > 0) {
            bytes = org.apache.commons.lang3.ArrayUtils.addAll(bytes, _data);
        }
        
        // Example: lc 0x02, data {0x01,0x02} and extended false give CLA INS P1 P2 02 01 02, with
        // Le omitted whatever its value.
        if(extended)
        {
            bytes = org.apache.commons.lang3.ArrayUtils.add(bytes, le);
        }
        
        return bytes;        
    }
    
    private byte[] bytes;
    private byte cla;
    private byte ins;
    private byte p1;
    private byte p2;
    private byte lc;
    private byte[] _data;
    private byte le;
    private boolean extended;
}
