/*
 * Runs triple-DES (DESede) in CBC mode without padding, using a key built once in the constructor
 * from a 16-byte two-key value. doCipher encrypts or decrypts a buffer with that key and an IV
 * from the caller, and getkey returns the 24 expanded key bytes. keygen and randomkey do not
 * change the stored key.
 */
package technology.dubaileading.maccess2.utils;

import java.security.SecureRandom;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Helper3DESCrypto {
    byte[] keyAsBytes;
    private final String myEncryptionScheme;
    SecretKey key;
    private final KeySpec myKeySpec;
    private final SecretKeyFactory mySecretKeyFactory;
    private Cipher cipher;
    private static final String ENCRYPTION_ALGORITHM = "DESede/CBC/NoPadding";
    static int iv_index;

    public static int MAX_KEY_LENGTH = 24;
    private static final String ENCRYPTION_KEY_TYPE = "DESede";

    /**
     * keyStringarg needs at least 16 bytes or arraycopy throws; any bytes past the 16th are
     * ignored.
     */
    public Helper3DESCrypto(byte[] keyStringarg)throws Exception {

        byte[] tmpArray = new byte[24];

        myEncryptionScheme = ENCRYPTION_KEY_TYPE;

        // Expand the 16-byte key to 24 bytes by repeating its first 8 bytes (K1, K2, K1)
        System.arraycopy(keyStringarg, 0, tmpArray, 0, 16);
        for(int i = 16; i < 24; i++) {
            tmpArray[i] = keyStringarg[i - 16];
        }

        myKeySpec = new DESedeKeySpec(tmpArray);
        mySecretKeyFactory = SecretKeyFactory.getInstance(myEncryptionScheme);

        key = this.mySecretKeyFactory.generateSecret(myKeySpec);

    }

    /**
     * Because of NoPadding, buffer length must be a multiple of 8 bytes or doFinal throws, and iv
     * must be 8 bytes; mode is a Cipher constant such as Cipher.ENCRYPT_MODE.
     */
    public byte[] doCipher(byte[] buffer, int mode, boolean flag, byte[] iv) throws Exception {

        this.cipher = Cipher.getInstance(ENCRYPTION_ALGORITHM);

        cipher.init(mode, key, new IvParameterSpec(iv));
        byte[] en1 = cipher.doFinal(buffer);
        return en1;

    }

    public SecretKey keygen(byte[] arrayazza) throws Exception
    {
        return new SecretKeySpec(arrayazza, "DESede");

    }
    /**
     * Returns the encoded bytes of a single-DES key from a fresh SecureRandom, not a 24-byte
     * DESede key.
     */
    public byte[] randomkey()throws Exception
    {

        KeyGenerator kg = KeyGenerator.getInstance("DES");
        kg.init(new SecureRandom());
        SecretKey dk = kg.generateKey();
        return dk.getEncoded();

    }
    public byte[] getkey(){
        return this.key.getEncoded();

    }

}
