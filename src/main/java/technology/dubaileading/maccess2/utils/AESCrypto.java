package technology.dubaileading.maccess2.utils;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class AESCrypto {

    // AES-GCM with a new random IV for every message; the IV is sent in front of the ciphertext.
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;
    // The key is derived from the string with PBKDF2; the salt is fixed, so the same string always
    // gives the same key.
    private static final byte[] KEY_SALT = "technology.dubaileading.maccess2.AESCrypto".getBytes(StandardCharsets.UTF_8);
    private static final int KEY_ITERATIONS = 10000;

    /**
     * Output layout is the 12-byte IV, then the ciphertext, then a 16-byte tag. For example, 20
     * clear bytes give 12 + 20 + 16 = 48 bytes. raw must be 16, 24 or 32 bytes long.
     */
    public static byte[] encrypt(byte[] raw, byte[] clear) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new GCMParameterSpec(TAG_BITS, iv));
        byte[] encrypted = new byte[IV_LENGTH + cipher.getOutputSize(clear.length)];
        System.arraycopy(iv, 0, encrypted, 0, IV_LENGTH);
        cipher.doFinal(clear, 0, clear.length, encrypted, IV_LENGTH);
        return encrypted;
    }

    /**
     * Expects the layout that encrypt produces. With a wrong key or any changed byte, the tag
     * check fails and doFinal throws; no data is returned.
     */
    public static byte[] decrypt(byte[] raw, byte[] encrypted) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, new GCMParameterSpec(TAG_BITS, encrypted, 0, IV_LENGTH));
        byte[] decrypted = cipher.doFinal(encrypted, IV_LENGTH, encrypted.length - IV_LENGTH);
        return decrypted;
    }

    /**
     * 16 * 8 = 128 bits, so this returns 16 bytes that can be passed as raw. Changing the salt,
     * iterations or length changes every derived key, and data encrypted earlier will no longer
     * decrypt.
     */
    public byte[] keygen(String key_gen) throws Exception {
        int nBits = 16 * 8; // AES key size in bits
        byte[] mybtepublickey;
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
        PBEKeySpec spec = new PBEKeySpec(key_gen.toCharArray(), KEY_SALT, KEY_ITERATIONS, nBits);
        mybtepublickey = factory.generateSecret(spec).getEncoded();
        return (mybtepublickey);
    }
}
