/*
 * Hashes strings to hex with SHA-256 or SHA-512 and encrypts or decrypts text with an AES key
 * derived from a key string. Encryption runs key string to getRawKey, AES, uppercase hex and then
 * Base64, and decrypt undoes these steps in reverse order. Public methods print failures and
 * return an empty string instead of throwing.
 */
package com.belratro.mobile.android.ess.utils;

import android.os.Build;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class SecurityUtils {

    public static String toSHA256(String string) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA-256");
            digest.update(string.getBytes("UTF-8"));
            byte[] hash = digest.digest();

            StringBuffer hexString = new StringBuffer();
            for (byte aMessageDigest : hash) {
                // Adding 256 forces three hex digits and the first is dropped, so every byte gives
                // two digits: byte 0x0A gives 266, which is "10a", which becomes "0a".
                String h = Integer.toString((0xFF & aMessageDigest) + 256, 16).substring(1);
                hexString.append(h);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String toSHA512(String string) {
        byte[] messageDigest = new byte[0];
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA-512");
            // Encodes with the platform default charset, whereas toSHA256 asks for UTF-8
            // explicitly.
            digest.update(string.getBytes());
            messageDigest = digest.digest();

            StringBuffer hexString = new StringBuffer();
            for (byte aMessageDigest : messageDigest) {
                String h = Integer.toString((0xFF & aMessageDigest) + 256, 16).substring(1);
                hexString.append(h);
            }
            StringBuilder sb = new StringBuilder();
            // The returned text comes from this loop, which pads one-digit values with a zero:
            // byte 0x05 gives "5", written as "05".
            for (byte b : messageDigest) {
                String hex = Integer.toHexString(b & 0xff);
                if ( hex.length() == 1 ) {
                    sb.append('0');
                }
                sb.append(hex);
            }
            return sb.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String encrypt(String key_string, String cleartext) {
        String result = "";
        try {
            // Base64.DEFAULT wraps lines and ends with a newline, so the result can contain line
            // breaks; any exception, including an empty derived key rejected by SecretKeySpec,
            // leaves the result as "".
            result = Base64.encodeToString(toHex(encrypt(getRawKey(key_string.getBytes()), cleartext.getBytes())).getBytes(), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String decrypt(String key_string, String encrypted) {
        byte[] result = new byte[0];
        try {
            byte[] key_bytes = key_string.getBytes();
            System.arraycopy(key_bytes, 0, destArray, 0, key_bytes.length < 16 ? key_bytes.length : 16);
            // Undoes the Base64 layer to get the hex text, which toByte then turns back into
            // cipher bytes.
            encrypted = new String(Base64.decode(encrypted, Base64.DEFAULT));
            // The key is derived from the key bytes exactly as in encrypt, so decryption depends
            // on getRawKey giving the same key for the same key string.
            result = decrypt(getRawKey(key_bytes), toByte(encrypted));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return new String(result);
    }

    private static byte[] getRawKey(byte[] seed) {
        byte[] result = new byte[0];
        try {
            KeyGenerator kgen = KeyGenerator.getInstance("AES");
            SecureRandom sr;
            // From API 16 the generator is requested by name from the "Crypto" provider; if that
            // provider is missing, the method returns an empty key.
            if (Build.VERSION.SDK_INT >= 16)
            {
                sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
            }
            else
            {
                sr = SecureRandom.getInstance("SHA1PRNG");
            }

            // The key below is drawn from this seeded generator, so encrypt and decrypt rely on it
            // producing the same bytes for the same seed.
            sr.setSeed(seed);

            // Fall back to smaller key sizes if the larger ones are not available.
            try {
                // Tries 256, then 192, then 128 bits; if 128 also fails, that exception leaves
                // this method and the public caller catches it.
                kgen.init(256, sr);
            } catch (Exception e) {
                try {
                    kgen.init(192, sr);
                } catch (Exception ex) {
                    kgen.init(128, sr);
                }
            }
            result = kgen.generateKey().getEncoded();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return result;
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
            return result;
        }
        return result;
    }

    private static byte[] encrypt(byte[] raw, byte[] clear) {
        byte[] result = new byte[0];
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            // Encrypt and decrypt both request plain "AES", so the provider's default mode and
            // padding are the same on both sides.
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            result = cipher.doFinal(clear);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return result;
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
            return result;
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            return result;
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
            return result;
        } catch (BadPaddingException e) {
            e.printStackTrace();
            return result;
        }
        return result;
    }

    private static final byte[] destArray = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};

    private static byte[] decrypt(byte[] raw, byte[] encrypted) {
        byte[] result = new byte[0];
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            // A failure such as a wrong key raising BadPaddingException yields an empty array,
            // which the public decrypt turns into "".
            result = cipher.doFinal(encrypted);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return result;
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
            return result;
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            return result;
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
            return result;
        } catch (BadPaddingException e) {
            e.printStackTrace();
            return result;
        }
        return result;
    }

    /**
     * Uppercase digits, so toHex output differs in case from the lowercase SHA hex strings.
     */
    private final static String HEX = "0123456789ABCDEF";

    public static String toHex(String txt) {
        return toHex(txt.getBytes());
    }
    public static String fromHex(String hex) {
        return new String(toByte(hex));
    }

    public static byte[] toByte(String hexString) {
        // Reads two characters per byte and ignores a trailing odd character: "0A1" gives one byte
        // 0x0A, while "FF" gives 255, stored as byte -1; a non-hex pair throws
        // NumberFormatException.
        int len = hexString.length()/2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++)
            result[i] = Integer.valueOf(hexString.substring(2*i, 2*i+2), 16).byteValue();
        return result;
    }

    public static String toHex(byte[] buf) {
        if (buf == null)
            return "";
        StringBuffer result = new StringBuffer(2*buf.length);
        for (int i = 0; i < buf.length; i++) {
            appendHex(result, buf[i]);
        }
        return result.toString();
    }
    private static void appendHex(StringBuffer sb, byte b) {
        // The masks undo sign extension: byte 0xA5 (-91) shifted right 4 gives -6, and masking
        // with 0x0f leaves 0xA, so the output is "A5".
        sb.append(HEX.charAt((b>>4)&0x0f)).append(HEX.charAt(b&0x0f));
    }
}
