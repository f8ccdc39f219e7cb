/*
 * Turns strings into Base64 text of their DES ciphertext and back, using one fixed key, ECB mode
 * and PKCS5 padding, with UTF-8 text on both sides. Each call to encrypt or decrypt builds a fresh
 * Cipher through cipher, so an instance keeps no state between calls. decrypt swallows every
 * failure and returns an empty string, while encrypt throws.
 */
package com.altavik.tfProperty.util;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DESUtils {

    /**
     * DESKeySpec takes the key from the first 8 bytes of this array.
     */
    private static final byte[] KEY = "Tf#Prop8".getBytes(Charset.forName("UTF-8"));
    private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    //加密：DES 密文的 Base64（NO_WRAP）
    public String encrypt(String text) {
        if (text == null) {
            text = "";
        }
        try {
            // Null was turned into "" above, so null and "" encrypt alike: PKCS5 pads the empty
            // input to one 8-byte block, which is 12 Base64 characters.
            byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(UTF_8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException("DES encrypt failed", e);
        }
    }

    //解密：空串、null 或无法解密的内容都返回 ""
    public String decrypt(String text) {
        if (text == null || text.length() == 0) {
            return "";
        }
        try {
            // Bad Base64, a wrong length or bad padding throw here or in doFinal and end in the
            // catch, so a caller cannot tell a failure from an encrypted empty string.
            byte[] in = Base64.decode(text, Base64.NO_WRAP);
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(in), UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * init fixes the mode, so each call gets its own Cipher; the key factory and cipher lookups
     * can throw, hence throws Exception.
     */
    private Cipher cipher(int mode) throws Exception {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, factory.generateSecret(new DESKeySpec(KEY)));
        return cipher;
    }
}
