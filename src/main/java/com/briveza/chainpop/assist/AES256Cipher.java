/*
 * Encrypts a string with AES in CBC mode with PKCS5 padding. The key and IV both come from one
 * fixed string, and the ciphertext is returned as single-line Base64.
 */
package com.briveza.chainpop.assist;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES256Cipher {
    // 32바이트 키 (AES-256), 앞 16바이트는 IV
    private static final String secretKey = "c7Fr5Zj4Pf4Wd4Jy2Ck4Ge2Th9Bv7Xt5";

    // 평문을 AES-256/CBC 로 암호화하여 Base64 문자열로 돌려준다.
    public static String AES_Encode(String str) throws GeneralSecurityException {
        byte[] keyData = secretKey.getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyData, "AES"),
                new IvParameterSpec(secretKey.substring(0, 16).getBytes(StandardCharsets.UTF_8)));
        // Padding always adds 1 to 16 bytes; for example, a 20-byte input becomes 32 bytes, which
        // Base64 encodes as 44 characters.
        byte[] encrypted = cipher.doFinal(str.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }
}
