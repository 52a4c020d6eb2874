// Stand-in for the sign-in SDK's encryption helper: Triple DES with the shared key.
package com.linkage.iua.domain.security;

import java.security.Key;

import javax.crypto.Cipher;

public class EncryptUtil {
    public static byte[] encrypt(byte[] data, Key key) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(data);
    }
}
