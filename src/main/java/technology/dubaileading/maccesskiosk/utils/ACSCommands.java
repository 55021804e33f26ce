/*
 * Builds command byte arrays for reading and writing card blocks, and sorts a card into a type
 * code from its atr bytes. Both builders give output only for ISO_14443_3_PROTO and return null
 * for any other category, so callers must check for null. The type codes are final instance fields
 * rather than static ones, so reading them takes an ACSCommands instance.
 */
package technology.dubaileading.maccesskiosk.utils;

public class ACSCommands {
    static final int ISO_14443_3_PROTO = 0x00;
    static final int ISO_14443_4_PROTO = 0x01;
    static final byte ISO_14443_3_Class = (byte) 0xFF;
    static final byte ISO_14443_3_Read = (byte) 0xB0;
    static final byte ISO_14443_3_Write = (byte) 0xD6;
    static final byte ISO_14443_3_P1 = 0x00;

    public final int Mifare_1k = 0;
    public final int Mifare_2k = 1;
    public final int Mifare_UL_family = 2;
    public final int Mifare_DESFire = 3;
    public final int NFC_HCE = 6;
    public final int unknown_card = 9;

    /**
     * For category 0 the header bytes come first and blk_addr follows, so a 2-byte blk_addr gives
     * a 5-byte array; blk_addr must not be null on that path.
     */
    byte[] read_command(int catergory, byte[] blk_addr) {
        byte[] APDU_command = null;

        switch (catergory) {
            case ISO_14443_3_PROTO:
                // header (class, instruction, P1) followed by the given bytes
                APDU_command = new byte[blk_addr.length + 3];
                APDU_command[0] = ISO_14443_3_Class;
                APDU_command[1] = ISO_14443_3_Read;
                APDU_command[2] = ISO_14443_3_P1;
                System.arraycopy(blk_addr, 0, APDU_command, 3, blk_addr.length);
                break;

            case ISO_14443_4_PROTO:
                APDU_command = null;
                break;
        }

        return APDU_command;
    }

    /**
     * This uses the same layout as read_command with the write instruction in the second byte, and
     * whatever bytes are passed are copied after the header unchanged.
     */
    byte[] write_command(int catergory, byte[] blk_addr) {
        byte[] APDU_command = null;

        switch (catergory) {
            case ISO_14443_3_PROTO:
                // header (class, instruction, P1) followed by the given bytes
                APDU_command = new byte[blk_addr.length + 3];
                APDU_command[0] = ISO_14443_3_Class;
                APDU_command[1] = ISO_14443_3_Write;
                APDU_command[2] = ISO_14443_3_P1;
                System.arraycopy(blk_addr, 0, APDU_command, 3, blk_addr.length);
                break;

            case ISO_14443_4_PROTO:
                APDU_command = null;
                break;
        }

        return APDU_command;
    }

    /**
     * atr needs at least two bytes, and fifteen when the low four bits of atr[1] are all set,
     * because atr[13] and atr[14] are read then. For example, atr[1] = 0x8F fails both 0x80 checks
     * and passes the mask, and with atr[13] = 0x00 and atr[14] = 0x02 the method returns Mifare_2k
     * (1). Any other low nibble, 0x06 included, gives unknown_card.
     */
    public int getDetectedCardType(byte[] atr) {
        int cardtype;

        if (atr[1] == (byte) 0x80 && atr.length == 5) {
            cardtype = NFC_HCE;

        } else if (atr[1] == (byte) 0x80) {
            cardtype = unknown_card;
        } else if (((byte) 0x0F & atr[1]) == (byte) 0x0F) {
            if (atr[13] == (byte) 0x00) {
                switch (atr[14]) {
                    case 0x01:
                        cardtype = Mifare_1k;
                        break;
                    case 0x02:
                        cardtype = Mifare_2k;
                        break;
                    case 0x03:
                        cardtype = Mifare_UL_family;
                        break;
                    default:
                        cardtype = unknown_card;
                        break;
                }
            } else
                cardtype = unknown_card;
        } else if (((byte) 0x0F & atr[1]) == (byte) 0x06)
            cardtype = unknown_card;
        else
            cardtype = unknown_card;

        return cardtype;
    }
}
