/*
 * Builds ISO 14443-3 read and write command arrays and classifies a card from a detection
 * response. Both builders put the class byte, the instruction and P1 in front of the caller's
 * parameters. getDetectedCardType maps response bytes to the card-type codes, which are instance
 * fields, so calling it needs an object.
 */
package technology.dubaileading.maccess2.utils;

public class ACSCommands {

    public final int Mifare_1k = 0;
    public final int Mifare_2k = 1;
    public final int Mifare_UL_family = 2;
    public final int Mifare_DESFire = 3;
    public final int NFC_HCE = 6;
    public final int unknown_card = 9;

    static final int ISO_14443_3_PROTO = 0;
    static final int ISO_14443_4_PROTO = 1;
    static final  byte  ISO_14443_3_P1 = 0x00;
    static final byte ISO_14443_3_Class = (byte)0xFF;
    static final byte  ISO_14443_3_Write = (byte)0xD6;
    static final byte  ISO_14443_3_Read  = (byte)0xB0;

    /**
     * Returns null for any card_type other than ISO_14443_3_PROTO. Otherwise params follow the
     * three header bytes unchanged, so params {0x04, 0x10} give {0xFF, 0xB0, 0x00, 0x04, 0x10}. A
     * null params array throws NullPointerException on that path.
     */
    byte[] read_command(int card_type,byte[] params) {
        byte[]read_command = null;

        if(card_type == ISO_14443_3_PROTO)
        {
            read_command=new byte[3+params.length];
            read_command[0]=ISO_14443_3_Class;
            read_command[1]=ISO_14443_3_Read;
            read_command[2]=ISO_14443_3_P1;
            System.arraycopy(params,0,read_command,3,params.length);
        }
        return read_command;
    }

    /**
     * Same layout and null rule as read_command, with ISO_14443_3_Write as the second byte.
     */
    byte[] write_command(int card_type,byte[] params) {
        byte[] write_command = null;
        if(card_type == ISO_14443_3_PROTO)
        {
            write_command=new byte[3+params.length];
            write_command[0]=ISO_14443_3_Class;
            write_command[1]=ISO_14443_3_Write;
            write_command[2]=ISO_14443_3_P1;
            System.arraycopy(params,0,write_command,3,params.length);
        }
        return write_command;

    }

    /**
     * The low nibble of byte 1 picks the branch. With byte 1 = 0x8F the nibble is 0xF, and bytes
     * 13 and 14 equal to 0 and 1 then give Mifare_1k (0). That branch needs at least 15 bytes.
     * NFC_HCE needs byte 1 to be exactly 0x80, whose nibble is 0, and a 5-byte response.
     */
    public int getDetectedCardType(byte[] responseIn) {
        int detectedCardType;
        if( (0xF) == (responseIn[1] & 0xF))
        {
            if(0==responseIn[13] && 0x1 == responseIn[14] )
            {
                detectedCardType =  Mifare_1k;


            }
            else if(0==responseIn[13] && 0x2 == responseIn[14] )
            {
                detectedCardType =  Mifare_2k;


            }
            else if(0==responseIn[13] && 0x3 == responseIn[14] )
            {
                detectedCardType =  Mifare_UL_family;

            }
            else
            {
                detectedCardType =  unknown_card;
            }
        }
        else if(( 0x6) == (responseIn[1] & 0xF))
        {
            detectedCardType =  unknown_card;
        }
        else if(((byte) 0x80) == (responseIn[1]) && ((byte) 0x80) == (responseIn[1]) && 5 == (responseIn.length ))
        {
            detectedCardType =  NFC_HCE;
        }
        else
        {
            detectedCardType =  unknown_card;

        }

        return detectedCardType;
    }
}
