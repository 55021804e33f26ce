/*
 * Wraps two-key triple DES in CBC mode. The constructor expands a 16-byte key to 24 bytes and
 * builds the secret key, and doCipher then encrypts or decrypts one buffer with an IV supplied by
 * the caller. Helpers wrap raw bytes as a DESede key, make a random single-DES key, and return the
 * built key's bytes.
 */
package technology.dubaileading.maccesskiosk.utils;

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

    byte[ ] keyAsBytes;
    static int iv_index = 0;
    private final KeySpec myKeySpec;
    private final SecretKeyFactory mySecretKeyFactory;
    private final String myEncryptionScheme;
    SecretKey key;
    private Cipher cipher;
    private static final String ENCRYPTION_ALGORITHM = "DESede/CBC/NoPadding";
    private static final String ENCRYPTION_KEY_TYPE = "DESede";

    public Helper3DESCrypto(byte[] key) throws Exception
    {
        // Key required to be 24 bytes for 3DES
        byte[] nkey = new byte[MAX_KEY_LENGTH];

        myEncryptionScheme = ENCRYPTION_KEY_TYPE;
        // Reads exactly the first 16 bytes, so a shorter key throws and any bytes past 16 are
        // ignored; for example, K0..K15 become K0..K15 then K0..K7.
        System.arraycopy(key, 0, nkey, 0, 16);
        // Last 8 bytes repeat the first 8 (two-key 3DES).
        for(int i = 16; i < MAX_KEY_LENGTH;i++) {
            nkey[i] = key[i-16];
        }
        myKeySpec = new DESedeKeySpec(nkey);
        mySecretKeyFactory = SecretKeyFactory.getInstance(myEncryptionScheme);
        this.key = mySecretKeyFactory.generateSecret(myKeySpec);
    }

    public byte[ ] doCipher (byte[] in, int mode, boolean firstChunk, byte[] ivIn) throws Exception
    {

        // A fresh Cipher on each call carries no chaining state between calls. With NoPadding, the
        // input must be a multiple of 8 bytes and the IV must be 8 bytes, or init or doFinal
        // throws.
        cipher = Cipher.getInstance(ENCRYPTION_ALGORITHM);
        cipher.init(mode, key, new IvParameterSpec(ivIn));
        return cipher.doFinal(in);
    }

    public SecretKey keygen(byte[ ] b) throws Exception
    {
        return new SecretKeySpec(b, "DESede");
    }

    public byte[ ] randomkey() throws Exception
    {
        // Single DES, so the encoded key is 8 bytes, not a full triple-DES key.
        KeyGenerator kg = KeyGenerator.getInstance("DES");
        SecureRandom sr = new SecureRandom();


        kg.init(sr);
        SecretKey generated = kg.generateKey();

        return generated.getEncoded();
    }

    public byte[ ] getkey()
    {
        return key.getEncoded();
    }

    public static int MAX_KEY_LENGTH = 24;
}
