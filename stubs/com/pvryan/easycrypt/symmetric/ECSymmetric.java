// Stands in for EasyCrypt's ECSymmetric, which no registry reached here serves.
// Input: Base64 of a 16-byte salt, a 12-byte IV and AES-GCM ciphertext; the key is PBKDF2 of the password.
package com.pvryan.easycrypt.symmetric;

import com.pvryan.easycrypt.ECResultListener;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class ECSymmetric {

    /**
     * Runs synchronously on the caller's thread, unlike EasyCrypt, whose decrypt works
     * asynchronously.
     */
    public void decrypt(String input, String password, ECResultListener listener) {
        String plain;
        try {
            byte[] data = Base64.getDecoder().decode(input);
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), Arrays.copyOf(data, 16), 10000, 256);
            byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, data, 16, 12));
            plain = new String(cipher.doFinal(data, 28, data.length - 28), StandardCharsets.UTF_8);
        } catch (Exception e) {
            listener.onFailure(e.getMessage(), e);
            return;
        }
        listener.onSuccess(plain);
    }
}
