/*
 * Encrypts strings deterministically and decrypts them back. encrypt derives a 16-byte IV from an
 * HMAC of the UTF-8 bytes through syntheticIV, encrypts with cipher and puts the IV in front of
 * the cipher text. decrypt splits the IV off, decrypts with the same helpers and recomputes the
 * HMAC to check the result. Both directions share the two key specs sliced from one key array, so
 * app and server must hold the same array.
 */
package com.jalvibex.core.Core;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Field-level cipher shared by the app and the server (plain Java only, so the server can use
 * this class too). AES-128-CBC whose IV is the first 16 bytes of an HMAC-SHA256 of the plain text,
 * so the same text always gives the same cipher text and decrypt can verify what it produced.
 * Output is IV + cipher text in URL-safe Base64 without padding (letters, digits, '-' and '_'),
 * which passes URL-encoding, form fields and JSON strings unchanged.
 * decrypt throws IllegalArgumentException for anything encrypt did not produce.
 */
public class Crypter {
    private static final byte[] KEY = Base64.getDecoder().decode("gJH/gL+sFjqZ77pDrdYXbLdA88+6bNkol017pIK/UZM=");
    /**
     * Bytes 0-15 are the AES key and bytes 16-31 the HMAC key, so the decoded array must hold at
     * least 32 bytes or class initialisation fails.
     */
    private static final SecretKeySpec AES_KEY = new SecretKeySpec(KEY, 0, 16, "AES");
    private static final SecretKeySpec MAC_KEY = new SecretKeySpec(KEY, 16, 16, "HmacSHA256");
    /**
     * AES block size, which is also the IV length and the length to which the HMAC is cut.
     */
    private static final int BLOCK = 16;

    public static String encrypt(String _value) {
        try {
            // A null _value throws NullPointerException here, and it is not caught.
            byte[] plain = _value.getBytes(StandardCharsets.UTF_8);
            byte[] iv = syntheticIV(plain);
            byte[] body = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(plain);

            // Example: "abc" is 3 bytes, PKCS5 pads it to one 16-byte block, so out is 32 bytes
            // and encodes to 43 Base64 characters.
            byte[] out = Arrays.copyOf(iv, BLOCK + body.length);
            System.arraycopy(body, 0, out, BLOCK, body.length);
            return Base64.getUrlEncoder().withoutPadding().encodeToString(out);
        } catch (GeneralSecurityException e) {
            // Reached only when the platform lacks AES/CBC or HmacSHA256, which is not a fault of
            // the input, so it is not reported as IllegalArgumentException.
            throw new IllegalStateException(e);
        }
    }

    public static String decrypt(String _value) {
        // Characters outside the URL-safe alphabet already fail here.
        byte[] in = Base64.getUrlDecoder().decode(_value);
        // The value needs at least one IV block and one cipher block, in whole blocks, because CBC
        // with PKCS5 padding always yields a positive multiple of 16 bytes.
        if (in.length < 2 * BLOCK || in.length % BLOCK != 0)
            throw new IllegalArgumentException("Not an encrypted value");
        try {
            byte[] iv = Arrays.copyOf(in, BLOCK);
            // Bad padding from a foreign value raises BadPaddingException, which the catch below
            // turns into IllegalArgumentException.
            byte[] plain = cipher(Cipher.DECRYPT_MODE, iv).doFinal(in, BLOCK, in.length - BLOCK);
            // A value whose padding happens to be valid still fails unless its IV equals the HMAC
            // of the decrypted text.
            if (!MessageDigest.isEqual(iv, syntheticIV(plain)))
                throw new IllegalArgumentException("Not an encrypted value");
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("Not an encrypted value", e);
        }
    }

    private static byte[] syntheticIV(byte[] _plain) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(MAC_KEY);
        return Arrays.copyOf(mac.doFinal(_plain), BLOCK);
    }

    private static Cipher cipher(int _mode, byte[] _iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(_mode, AES_KEY, new IvParameterSpec(_iv));
        return cipher;
    }
}
