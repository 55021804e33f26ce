package technology.dubaileading.maccess2.utils;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AESCrypto {

    public static byte[] encrypt(byte[] raw, byte[] clear) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        byte[] encrypted = cipher.doFinal(clear);
        return encrypted;
    }

    public static byte[] decrypt(byte[] raw, byte[] encrypted) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        byte[] decrypted = cipher.doFinal(encrypted);
        return decrypted;
    }

    public byte[] keygen(String key_gen) throws Exception {
        int nBits = 16 * 8; // AES key size in bits
        byte[] mybtepublickey;
        KeyGenerator kgen = null;
        SecureRandom sr = null;
        kgen = KeyGenerator.getInstance("AES");
        sr = SecureRandom.getInstance("SHA1PRNG");
        byte[] seed = key_gen.getBytes();
        sr.setSeed(seed);
        kgen.init(nBits, sr);
        SecretKey skey = kgen.generateKey();
        mybtepublickey = skey.getEncoded();
        return (mybtepublickey);
    }
}
