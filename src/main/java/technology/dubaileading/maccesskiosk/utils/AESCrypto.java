package technology.dubaileading.maccesskiosk.utils;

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
    // The key is derived from the password with PBKDF2; the salt is fixed, so the same password
    // always gives the same key.
    private static final byte[] KEY_SALT = "technology.dubaileading.maccesskiosk.AESCrypto".getBytes(StandardCharsets.UTF_8);
    private static final int KEY_ITERATIONS = 10000;

    /**
     * raw must be 16, 24 or 32 bytes; keygen returns 16. The output is the IV, then the
     * ciphertext, then a 16-byte tag. For example, 20 clear bytes give 12 + 20 + 16 = 48 bytes.
     */
    public static byte[] encrypt(byte[] raw, byte[] clear) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new GCMParameterSpec(TAG_BITS, iv));
        byte[] encrypted = new byte[IV_LENGTH + cipher.getOutputSize(clear.length)];
        System.arraycopy(iv, 0, encrypted, 0, IV_LENGTH);
        // Writes straight after the IV in the same array, so no second copy is made.
        cipher.doFinal(clear, 0, clear.length, encrypted, IV_LENGTH);
        return encrypted;
    }

    /**
     * Expects exactly the layout that encrypt produces. A wrong key, any changed byte or a
     * different IV fails the tag check and throws AEADBadTagException rather than returning data.
     */
    public static byte[] decrypt(byte[] raw, byte[] encrypted) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, new GCMParameterSpec(TAG_BITS, encrypted, 0, IV_LENGTH));
        return cipher.doFinal(encrypted, IV_LENGTH, encrypted.length - IV_LENGTH);
    }


    /**
     * Returns a 16-byte key that can be used as raw for encrypt and decrypt. The same pass always
     * yields the same key, and a null pass throws NullPointerException.
     */
    public byte[] keygen(String pass) throws Exception
    {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
        PBEKeySpec spec = new PBEKeySpec(pass.toCharArray(), KEY_SALT, KEY_ITERATIONS, 128);

        byte[] key = factory.generateSecret(spec).getEncoded();
        return key;
    }
}
