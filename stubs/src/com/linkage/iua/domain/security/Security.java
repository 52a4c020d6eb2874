// Stand-in for the sign-in SDK's key helper: the shared key string as a Triple DES key.
package com.linkage.iua.domain.security;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.util.Arrays;

import javax.crypto.spec.SecretKeySpec;

public class Security {
    public static Key getKey(String key) {
        return new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 24), "DESede");
    }
}
