package com.crypto.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the messages sent to the project's servers.
 */
public class CryptoUtil {

    /**
     * AES-128/CBC with PKCS5 padding; the key is the first 16 bytes of the SHA-256 of the given
     * key string. The result is Base64 (no line breaks) of a random 16-byte IV followed by the
     * cipher text.
     */
    public static String encrypt(String key, String plaintext) throws GeneralSecurityException {
        // The key string is hashed so that any length yields 32 bytes. Only the first 16 are used,
        // which makes this AES-128.
        byte[] keyHash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        SecretKeySpec keySpec = new SecretKeySpec(keyHash, 0, 16, "AES");
        // A fresh random IV on each call makes equal plaintexts encrypt differently. The receiver
        // reads the IV back from the first 16 bytes.
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(plaintext.getBytes(StandardCharsets.UTF_8));
        // Example: a 20-byte UTF-8 plaintext pads to 32 bytes, so the message is 48 bytes and its
        // Base64 is 64 characters.
        byte[] message = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, message, 0, iv.length);
        System.arraycopy(encrypted, 0, message, iv.length, encrypted.length);
        return Base64.encodeToString(message, Base64.NO_WRAP);
    }
}
