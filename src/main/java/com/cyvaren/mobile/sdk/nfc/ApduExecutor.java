/*
 * Builds ISO 7816-4 command APDUs for internal authenticate, select file, read binary and get
 * challenge, and sends every one through transmit. transmit logs the command and wraps it with
 * secureMessaging.protect when that object reports itself active. It then sends the command
 * through the transceiver session and unwraps the reply in the same case. Finally it turns SW1/SW2
 * into a text from the status table and throws KmcRuntimeException unless that text is "Success".
 * Both fields must be set, normally by ApduExecutorMembersInjector, before any command is sent.
 */
package com.cyvaren.mobile.sdk.nfc;

import com.cyvaren.kmc.kut.utilities.error.ErrorInfo;
import com.cyvaren.kmc.kut.utilities.error.KmcRuntimeException;
import com.cyvaren.mobile.sdk._internal.KmcLogger;
import com.cyvaren.mobile.sdk.nfcapi.ApduCommandSender;
import com.cyvaren.mobile.sdk.nfcapi.CardReader;
import com.cyvaren.mobile.sdk.nfcapi.CardSession;

import java.util.HashMap;
import java.util.Map;

public class ApduExecutor implements ApduCommandSender {

  private static final String TAG = "v";
  /**
   * Class byte used by each of the four commands this class builds itself.
   */
  private static final byte CLA_ISO = (byte) 0x00;

  /**
   * ISO 7816-4 instruction bytes for the commands built below.
   */
  private static final byte INS_SELECT = (byte) 0xA4;
  private static final byte INS_READ_BINARY = (byte) 0xB0;
  private static final byte INS_GET_CHALLENGE = (byte) 0x84;
  private static final byte INS_INTERNAL_AUTHENTICATE = (byte) 0x88;

  /**
   * Package-private so the members injector in this package can assign it; it stays null until
   * injected.
   */
  CardSession transceiver;
  /**
   * Its isActive result decides whether transmit calls protect on the command and unprotect on the
   * reply.
   */
  CardReader secureMessaging;

  // ISO 7816-4 status word descriptions, keyed by SW1 and then SW2
  Map<String, Map<String, String>> statusWordMessages = new HashMap<String, Map<String, String>>() {{
    // Keys must match the "0x%02X" strings made in transmit, which use two uppercase hex digits;
    // for example SW 6A 82 looks up "0x6A" then "0x82" and gives "File not found".
    put("0x62", new HashMap<String, String>() {{
      put("0x00", "No information given");
      put("0x81", "Part of returned data may be corrupted");
      put("0x82", "End of file/record reached before reading Le bytes");
      put("0x83", "Selected file invalidated");
      put("0x84", "FCI not formatted according to ISO7816-4 section 5.1.5");
    }});

    put("0x63", new HashMap<String, String>() {{
      put("0x00", "No information given");
      put("0x81", "File filled up by the last write");
      put("0x82", "Card Key not supported");
      put("0x83", "Reader Key not supported");
      put("0x84", "Plain transmission not supported");
      put("0x85", "Secured Transmission not supported");
      put("0x86", "Volatile memory not available");
      put("0x87", "Non Volatile memory not available");
      put("0x88", "Key number not valid");
      put("0x89", "Key length is not correct");
      // This key is not a two-digit byte, so no formatted SW2 matches it directly; it is reached
      // only through the 63 Cx branch in getStatusMessage.
      put("0xC", "Counter provided by X (valued from 0 to 15) (exact meaning depending on the command)");
    }});

    put("0x65", new HashMap<String, String>() {{
      put("0x00", "No information given");
      put("0x81", "Memory failure");
    }});

    put("0x67", new HashMap<String, String>() {{
      put("0x00", "Wrong length");
    }});

    put("0x68", new HashMap<String, String>() {{
      put("0x00", "No information given");
      put("0x81", "Logical channel not supported");
      put("0x82", "Secure messaging not supported");
    }});

    put("0x69", new HashMap<String, String>() {{
      put("0x00", "No information given");
      put("0x81", "Command incompatible with file structure");
      put("0x82", "Security status not satisfied");
      put("0x83", "Authentication method blocked");
      put("0x84", "Referenced data invalidated");
      put("0x85", "Conditions of use not satisfied");
      put("0x86", "Command not allowed (no current EF)");
      put("0x87", "Expected SM data objects missing");
      put("0x88", "SM data objects incorrect");
    }});

    put("0x6A", new HashMap<String, String>() {{
      put("0x00", "No information given");
      put("0x80", "Incorrect parameters in the data field");
      put("0x81", "Function not supported");
      put("0x82", "File not found");
      put("0x83", "Record not found");
      put("0x84", "Not enough memory space in the file");
      put("0x85", "Lc inconsistent with TLV structure");
      put("0x86", "Incorrect parameters P1-P2");
      put("0x87", "Lc inconsistent with P1-P2");
      put("0x88", "Referenced data not found");
    }});

    put("0x6B", new HashMap<String, String>() {{
      put("0x00", "Wrong parameter(s) P1-P2");
    }});

    put("0x6D", new HashMap<String, String>() {{
      put("0x00", "Instruction code not supported or invalid");
    }});

    put("0x6E", new HashMap<String, String>() {{
      put("0x00", "Class not supported");
    }});

    put("0x6F", new HashMap<String, String>() {{
      put("0x00", "No precise diagnosis");
    }});

    // Only 90 00 yields "Success", the one text transmit accepts; 90 01 falls through to "Unknown
    // error - 0x90 - 0x01" and is thrown.
    put("0x90", new HashMap<String, String>() {{
      put("0x00", "Success");
    }});
  }};

  /**
   * SW1 values whose meaning does not depend on SW2 are answered first with fixed text, so 6C 10
   * gives the wrong-length message whatever SW2 holds. The 63 Cx counter range comes next, and the
   * nested table is consulted last.
   */
  private String getStatusMessage(String sw1, String sw2) {
    if (sw1.equals("0x61"))
      return "SW2 indicates the number of response bytes still available";

    else if (sw1.equals("0x64"))
      return "State of non-volatile memory unchanged (SW2=00, other values are RFU)";

    else if (sw1.equals("0x66"))
      return "Reserved for security-related issues (not defined in this part of ISO/IEC 7816)";

    else if (sw1.equals("0x6C"))
      return "Wrong length Le: SW2 indicates the exact length";

    // 63 C0 to 63 CF carry a counter in SW2's low digit and share one message.
    else if (sw1.equals("0x63") && sw2.startsWith("0xC"))
      return statusWordMessages.get(sw1).get("0xC");

    // Both levels are null-checked so an SW1 missing from the table, such as 0x6C handled above or
    // 0x91, returns the "Unknown error" text instead of failing.
    return statusWordMessages.get(sw1) != null && statusWordMessages.get(sw1).get(sw2) != null? statusWordMessages.get(sw1).get(sw2) : "Unknown error - " + sw1 + " - " + sw2;
  }

  @Override
  public ApduResponse internalAuthenticate(byte[] data) {
    // A 16-byte data field gives Lc 0x10, and null or empty data gives 0x00; the byte cast keeps
    // only the low eight bits, so Lc describes fields of up to 255 bytes.
    byte Lc = data != null && data.length > 0 ? (byte) data.length : (byte) 0x00;
    // P1 and P2 are zero and Le 0x00 is included, which in a short APDU asks for up to 256
    // response bytes.
    return transmit(
        new ApduCommand(
            CLA_ISO,
            INS_INTERNAL_AUTHENTICATE,
            (byte) 0x00,
            (byte) 0x00,
            Lc,
            data,
            (byte) 0x00,
            true), "Internal Authenticate");
  }

    /*
     * Sends a SELECT FILE command. Lc is the length of the data field, or zero when there is no data.
     */

  @Override
  public ApduResponse selectFile(byte p1, byte p2, byte[] data, byte Le, boolean includeLe) {
    byte Lc = data != null && data.length > 0 ? (byte) data.length : (byte)0x00;
    return transmit(new ApduCommand(CLA_ISO, INS_SELECT, p1, p2, Lc, data, Le, includeLe), "Select File");
  }

  @Override
  public ApduResponse transmit(ApduCommand apduCommand, String description) {
    try {
        KmcLogger.debug(TAG, description);
        // The plain command is logged before any wrapping, so the verbose log shows both forms
        // when secure messaging is active.
        KmcLogger.verbose(TAG, "ApduCommand: " + org.apache.commons.codec.binary.Hex.encodeHexString(apduCommand.toBytes()));

        if (secureMessaging.isActive()) {
            apduCommand = secureMessaging.protect(apduCommand);

            KmcLogger.verbose(TAG, "SM ApduCommand: " + org.apache.commons.codec.binary.Hex.encodeHexString(apduCommand.toBytes()));
        }

        // Any failure here, including an IOException the session rethrows unchecked, reaches the
        // generic catch below and is wrapped.
        ApduResponse response = transceiver.transceive(apduCommand);

        if (secureMessaging.isActive()) {
            KmcLogger.verbose(TAG, "SM ApduResponse: " + org.apache.commons.codec.binary.Hex.encodeHexString(response.getBytes()));

            // The reply is unwrapped before its status is read, so the status words checked come
            // from the unprotected response.
            response = secureMessaging.unprotect(response);
        }

        // "%02X" yields two uppercase hex digits, matching the table keys.
        String sw1 = String.format("0x%02X", response.getSw1());
        String sw2 = String.format("0x%02X", response.getSw2());

        String msg = getStatusMessage(sw1, sw2);

        KmcLogger.debug(TAG, "msg: " + msg);

        // A failing status is thrown with its text and both bytes, for example "File not found,
        // 0x6A, 0x82".
        if (!msg.equalsIgnoreCase("Success"))
            throw new KmcRuntimeException(ErrorInfo.KMC_NFC_EXCEPTION, new Exception(msg + ", " + sw1 + ", " + sw2));

        return response;

    } catch (KmcRuntimeException exception) {
        // Status failures are rethrown as they are, so they are not wrapped a second time by the
        // catch below.
        throw exception;
    } catch (Exception exception) {
        throw new KmcRuntimeException(ErrorInfo.KMC_NFC_EXCEPTION, exception);
    }
  }

    /*
     * Sends a READ BINARY command. The first two offset bytes are used as P1 and P2.
     */

  @Override
  public ApduResponse readBinary(byte[] offset, byte Le, boolean includeLe) {
    // offset must hold at least two bytes, otherwise indexing fails while the command is built,
    // before transmit is entered. No data is sent (Lc 0), and Le and includeLe come from the
    // caller.
    return transmit(
        new ApduCommand(
            CLA_ISO,
            INS_READ_BINARY,
            offset[0],
            offset[1],
            (byte) 0x00,
            null,
            Le,
            includeLe), "Read Binary");
  }

  @Override
  public ApduResponse getChallenge() {
    // Le 0x08 asks the card for an eight-byte challenge; no command data is sent.
    return transmit(
        new ApduCommand(
            CLA_ISO,
            INS_GET_CHALLENGE,
            (byte) 0x00,
            (byte) 0x00,
            (byte) 0x00,
            null,
            (byte) 0x08,
            true), "Get Challenge");
  }
}
