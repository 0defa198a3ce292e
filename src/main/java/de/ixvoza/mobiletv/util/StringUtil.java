/*
 * String helpers: format checks for email, PIN and activation codes, MD5 hex hashing, Base64
 * encoding, and reading the eth0 MAC address as text. Every method is static and independent, and
 * only md5 uses bytesToHex.
 */
package de.ixvoza.mobiletv.util;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;

import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

public class StringUtil {
    public static final int PIN_CODE_SIZE = 6;
    public static final int ACTIVATION_CODE_SIZE = 8;
    private static final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();


    public static boolean isValidEmail(final String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isValidPin(final String pin) {
        // Exactly six digits, e.g. "012345" passes while "12345" or "12a456" fail.
        return !TextUtils.isEmpty(pin) && Pattern.compile("[0-9]{6}").matcher(pin).matches();
    }

    public static boolean isValidActivationCode(final String activationCode) {
        // Exactly eight ASCII letters or digits.
        return !TextUtils.isEmpty(activationCode) && Pattern.compile("[0-9A-Za-z]{8}").matcher(activationCode).matches();
    }

    /**
     * Base64 (no wrap) representation of the bytes of the given value.
     *
     * @param md5Value value to encode
     *
     * @return encoded authorization value
     */
    public static String makeAuthorizationValue(String md5Value) {
        // getBytes uses the platform default charset.
        return Base64.encodeToString(md5Value.getBytes(), Base64.NO_WRAP);
    }

    public static String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();
            // The digest's 16 bytes become 32 hex characters, lower-cased because HEX_ARRAY holds
            // upper case.
            return bytesToHex(messageDigest).toLowerCase();
        } catch (NoSuchAlgorithmException e) {
            // When no MD5 provider exists, an empty string is returned instead of throwing.
            return "";
        }
    }

    /**
     * Each byte becomes two characters, high nibble first: byte -1 gives v = 255, so "FF"; byte 10
     * gives "0A".
     */
    private static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_ARRAY[v >>> 4];
            hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Returns the eth0 MAC address as upper-case, hyphen-separated pairs. Any failure yields the
     * empty string from the catch, including a missing interface, a null address or an empty
     * address, which makes the substring throw.
     */
    public static String getEthernetMacAddress() {
        String eth0 = "";
        try {
            NetworkInterface nif = NetworkInterface.getByName("eth0");
            byte[] nifMac = nif.getHardwareAddress();
            StringBuilder strEthMac = new StringBuilder("");

            for (byte aNifMac : nifMac) {
                String tmp = Integer.toHexString(aNifMac & 0xff).toUpperCase();
                // Pads single-digit values, so byte 0x0A is written as "0A-"; the trailing hyphen
                // is cut off after the loop.
                if (tmp.length() < 2) strEthMac.append(0);
                strEthMac.append(tmp).append("-");
            }
            eth0 = strEthMac.substring(0, strEthMac.length() - 1);
        } catch (Exception ex) {
        }
        return eth0;
    }
}
