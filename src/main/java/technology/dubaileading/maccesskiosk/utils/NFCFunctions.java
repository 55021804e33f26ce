/*
 * Helpers for NFC card exchanges: converting between hex strings and bytes, taking a 7-byte UID
 * out of an ATR, reading NDEF lengths and payloads from raw read data, and building command APDUs
 * from fixed header arrays. It also decides whether a scanned UID is new enough to handle again by
 * comparing it with a UID and time kept in SharedPreferences. Each method works only on its
 * arguments and the static arrays.
 */
package technology.dubaileading.maccesskiosk.utils;

import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.Calendar;

public class NFCFunctions {

    public static final byte[] AID_ANDROID = new byte[]{(byte) 240, (byte) 1, (byte) 2, (byte) 3, (byte) 4, (byte) 5, (byte) 6};
    protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();
    final static byte[] fileid = new byte[]{(byte) 225, (byte) 3};
    private final static byte[] CLA_INS_P1_P2 = new byte[]{(byte) 0, (byte) 164, (byte) 4, (byte) 0};
    private final static byte[] CLA_INS_P1_P2_file = new byte[]{(byte) 0, (byte) 164, (byte) 0, (byte) 12};
    private final static byte[] CLA_read = new byte[]{(byte) 0, (byte) 176, (byte) 0, (byte) 0, (byte) 37};
    static boolean is_card_detected = false;
    int SUCCESS = 0;
    int READ_ONLY = 1;
    int SIZE_LIMIT = 2;
    int NOT_FORMAT = 3;
    int FORMAT_NOT_CONNECT = 4;
    int NDEF_TAG_ISSUE = 5;
    int AUTHETICATION_FAILED = 6;
    String LOG_TAG = "CIVI";
    byte sel_res = 0;
    byte[] dummyfileid = new byte[]{(byte) 225, (byte) 3};

    /*Function to convert hex string to byte*/
    public static byte[] hexStringToByteArray(String hexString) {
        // Each pair of characters becomes one byte, high digit first, so "1F" gives 0x1F; an odd
        // length throws when the last pair is read.
        int len = hexString.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4) +
                    Character.digit(hexString.charAt(i + 1), 16));
        }
        return data;
    }

    /*Function to convert byte to hex string*/
    public String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking makes the byte unsigned so it indexes the table correctly; for example,
            // (byte) 0xE1 gives v = 225, which yields 'E' and '1'.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /*Function to get the UID of the card from ATR*/
    public byte[] getUID(byte[] ATR) {
        // An ATR of 7 bytes or fewer yields null instead of a UID.
        byte[] UID = new byte[7];
        if (ATR.length > 7) {
            // The UID is bytes 0-2 and 4-7 of the ATR, skipping byte 3, so the ATR needs 8 bytes.
            System.arraycopy(ATR, 0, UID, 0, 3);
            System.arraycopy(ATR, 4, UID, 3, 4);
            return UID;
        } else
            return null;
    }

    public boolean checkNDEF(byte[] dummy) {
        // The array needs at least 13 bytes, or this throws.
        if (dummy[12] == (byte) 0xE1)
            return true;
        else
            return false;
    }

    public byte getNDEFLength(byte[] ndefmessage) {
        // A first byte other than 0x01 or 0x03 gives 0, and lengths above 127 come back negative
        // because the result is a signed byte.
        byte ndeflength = 0;
        if (ndefmessage[0] == (byte) 0x01) {
            ndeflength = ndefmessage[6];
        } else if (ndefmessage[0] == (byte) 0x03)
            ndeflength = ndefmessage[1];
        return ndeflength;
    }

    public byte[] getNDEFmsg(byte[] rawndef, byte event, int msg_index) {
        byte[] result = null;
        // Any other event copies the first msg_index bytes unchanged.
        if (event == 0x04) {//rawdata
            byte[] rawndef_split_message;

            if (rawndef.length > 6 && rawndef[0] == (byte) 0x01) {
                // The payload starts at index 7 and is capped at 9 bytes and at what remains; for
                // example, a 12-byte array with length byte 20 gives min(20, 9, 5) = 5 bytes.
                int length = Math.min(Math.min(rawndef[6] & 0xFF, 9), rawndef.length - 7);
                rawndef_split_message = new byte[length];
                System.arraycopy(rawndef, 7, rawndef_split_message, 0, rawndef_split_message.length);
                result = rawndef_split_message;

            } else if (rawndef.length > 1 && rawndef[0] == (byte) 0x03) {
                // The same rule applies with the payload at index 2, capped at 14 bytes.
                int length = Math.min(Math.min(rawndef[1] & 0xFF, 14), rawndef.length - 2);
                rawndef_split_message = new byte[length];
                System.arraycopy(rawndef, 2, rawndef_split_message, 0, rawndef_split_message.length);
                result = rawndef_split_message;
            }
        } else {
            byte[] other_msg = new byte[msg_index];
            System.arraycopy(rawndef, 0, other_msg, 0, msg_index);
            result = other_msg;
        }
        // This is null when raw data matches neither layout.
        return result;

    }

    public boolean uid_check(byte[] UID_new, SharedPreferences sharedPreferences2) {
        // The saved string is turned into bytes with the platform default charset before it is
        // compared with the raw UID.
        String uid_saved = sharedPreferences2.getString("UID", null);
        // Returns true when the UID is unknown or the last read, kept in milliseconds, is more
        // than 1100 ms old.
        if (UID_new == null || uid_saved == null || !Arrays.equals(uid_saved.getBytes(), UID_new) || Calendar.getInstance().getTimeInMillis() - sharedPreferences2.getLong("UIDTIME", 0) > 1100)
            return true;
        else
            return false;

    }

    public byte[] createSelectAidApdu(byte[] aid) {
        // The layout is 4 header bytes, a length byte, the AID, and a closing zero; a 7-byte AID
        // gives a 13-byte command.
        byte[] result = new byte[6 + aid.length];
        System.arraycopy(CLA_INS_P1_P2, 0, result, 0, CLA_INS_P1_P2.length);
        result[4] = (byte) aid.length;
        System.arraycopy(aid, 0, result, 5, aid.length);
        result[result.length - 1] = 0;
        return result;
    }

    public byte[] createSelectFileApdu(byte[] fileid) {
        // This uses the same layout with the file header, so a 2-byte file id gives an 8-byte
        // command.
        byte[] result = new byte[6 + fileid.length];
        System.arraycopy(CLA_INS_P1_P2_file, 0, result, 0, CLA_INS_P1_P2_file.length);
        result[4] = (byte) fileid.length;
        System.arraycopy(fileid, 0, result, 5, fileid.length);
        result[result.length - 1] = 0;
        return result;
    }

    public byte[] createReadFileApdu() {
        // The shared static array itself is returned, so a caller that changes it alters every
        // later read command.
        byte[] zeros = CLA_read;
        return zeros;
    }
}
