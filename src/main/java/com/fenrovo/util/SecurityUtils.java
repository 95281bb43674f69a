/*
 * Turns text into the lowercase hex of its MD5 digest, or an empty string when MD5 is unavailable.
 */
package com.fenrovo.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SecurityUtils {
    public static final String md5(String clearText) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(clearText.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte t : messageDigest) {
                // Masking with 0xFF maps a negative byte such as -1 to 255, so it prints as ff.
                String hex = Integer.toHexString(0xFF & t);
                // Pads single-digit values, e.g. 0x0a to 0a, keeping the result at 32 hex
                // characters.
                while (hex.length() < 2)
                    hex = "0" + hex;
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
}
