// Stand-in for the sign-in SDK's digest helper: SHA-1 of a string's UTF-8 bytes.
package com.linkage.iua.domain.security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class DigestForString {
    public static byte[] messageSHA1(String content) throws Exception {
        return MessageDigest.getInstance("SHA-1").digest(content.getBytes(StandardCharsets.UTF_8));
    }
}
