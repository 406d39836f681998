/*
 * Encrypts a UTF-8 string with AES, using the key's UTF-8 bytes directly as the key, and returns
 * the ciphertext as single-line Base64.
 */
package core.eamp.cc.bases.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加密：AES/ECB/PKCS5Padding，结果为 Base64（无换行）
 */
public class AESUtils {

    /**
     * @param content 明文
     * @param key     16 个字符的密钥
     */
    public static String encryptAES(String content, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key bytes must number 16, 24 or 32 or init throws; 16 ASCII characters give 16
        // bytes, but non-ASCII characters take more than one byte each.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
        byte[] encrypted = cipher.doFinal(content.getBytes("UTF-8"));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }
}
