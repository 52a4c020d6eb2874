// Stand-in for the sign-in SDK's encoding helper: Base64.
package com.linkage.iua.domain.security;

import java.util.Base64;

public class EncodeUtil {
    public static byte[] encodeBase64(byte[] data) {
        return Base64.getEncoder().encode(data);
    }
}
