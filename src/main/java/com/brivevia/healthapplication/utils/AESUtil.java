/*
 * Encrypts text with AES in CBC mode with PKCS7 padding through the Bouncy Castle provider and
 * returns the ciphertext as Base64. The key and vector are given as Base64 strings, decoded to raw
 * bytes, and the result is encoded with NO_WRAP, so it has no line breaks. The one-argument
 * encrypt passes a fixed key and a vector other than AES_IV to the four-argument form. The static
 * block registers the provider when the class loads, before any cipher lookup asks for "BC".
 */
package com.brivevia.healthapplication.utils;

import android.util.Base64;

import java.security.AlgorithmParameters;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * AES算法加密的工具类
 */
public class AESUtil {
    private static final String AES_NAME = "AES";
    private static final String CHARSET_NAME = "UTF-8";
    private static final String PROVIDER_NAME = "BC";
    private static final String ALGORITHM_NAME = "AES/CBC/PKCS7Padding";

    /**
     * AES密钥
     */
    private static final String AES_KEY = "AES_KEY_PLACEHOLDER";

    /**
     * AES算法秘钥向量
     */
    private static final String AES_IV = "AES_IV_PLACEHOLDER";

    static {
        // Registers Bouncy Castle so that Cipher.getInstance(..., "BC") in encrypt can find it;
        // addProvider leaves the list unchanged if a provider of that name is already installed.
        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * 通过算法进行加密
     *
     * @param content 需要加密的数据
     * @return 返回加密之后的数据，如加密异常返回空字符串
     */
    public static String encrypt(String content) {
        try {
            // 此处使用的向量与AES_IV不同
            return encrypt(content, AES_KEY, "ENCRYPT_IV_PLACEHOLDER", CHARSET_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only failures thrown outside the inner try reach this point, such as an unsupported
        // charset or bad Base64. A null returned after a cipher failure passes through unchanged,
        // so callers can get either "" or null.
        return "";
    }

    /**
     * 通过算法进行加密
     * 
     * @param content 需要加密的数据
     * @param encodingAesKey 给定的密钥字符串
     * @param encodingAesIv  给定的秘钥向量字符串
     * @param charsetName  给定的编码字符集
     * @return 返回加密内容，如加密异常则返回null
     * @throws Exception
     */
    public static String encrypt(String content, String encodingAesKey, String encodingAesIv, String charsetName) throws Exception {
        // A null content throws NullPointerException here, and an unknown charset throws
        // UnsupportedEncodingException; both are outside the inner try and propagate to the
        // caller.
        byte[] rawBuf = content.getBytes(charsetName);
        // 此处使用BASE64做转码
        byte[] encodeAesKey = Base64.decode(encodingAesKey, Base64.NO_WRAP);
        // Bad Base64 throws IllegalArgumentException out of this method, not into the catch below.
        byte[] encodeAesIv = Base64.decode(encodingAesIv, Base64.NO_WRAP);
        try {
            Cipher cipher = Cipher.getInstance(ALGORITHM_NAME, PROVIDER_NAME);
            // The decoded key must be 16, 24 or 32 bytes and the vector 16 bytes, or init fails
            // and the method returns null.
            SecretKeySpec keySpec = new SecretKeySpec(encodeAesKey, AES_NAME);
            AlgorithmParameters parameters = AlgorithmParameters.getInstance(AES_NAME);
            parameters.init(new IvParameterSpec(encodeAesIv));
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, parameters);// 初始化
            // PKCS7 always adds padding up to the next 16-byte block: 20 input bytes give 32
            // output bytes, and 16 give 32.
            byte[] encryptedBuf = cipher.doFinal(rawBuf);
            if (encryptedBuf != null && encryptedBuf.length > 0) {
                return Base64.encodeToString(encryptedBuf, Base64.NO_WRAP);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when the cipher step threw or produced no bytes.
        return null;
    }


    public static void main(String[] args) {
        String source = "{\"phoneNumber\":\"13800000000\",\"purePhoneNumber\":\"13800000000\",\"countryCode\":\"86\",\"watermark\":{\"timestamp\":1547886230,\"appid\":\"APP_ID_PLACEHOLDER\"}}";

        try {
            // Encrypts the sample JSON with AES_KEY and AES_IV, not the vector that the
            // one-argument encrypt uses, and compares the result with a stored Base64 string.
            String encrypted = AESUtil.encrypt(source,AES_KEY,AES_IV,CHARSET_NAME);
            System.out.println(encrypted);
            String expected = "BtEvToWctEKl7X1XST2+OBWywi0DUkM8r8GGV6QkE8ItV8IBsWyjQ98sQZq3SgPvVzApczxdeSZ86ZIGXxT6c0ce3CQWn8s2S0fdR8hBVrnaRNkLyp/snPhTtbzpk7ZsBxaaAuHnEy+P2zJ7MAxO/WtPi1y0PkJ1CQ==";
            System.out.println("加密数据与原数据对比测试结果："+expected.equals(encrypted));

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String decrypted = null;
            System.out.println(decrypted);
            System.out.println("解密数据为空!");
            System.out.println("解密数据与原数据对比测试结果："+source.equals(decrypted));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static String getAesKey(){
        return AES_KEY;
    }

    public static String getAesIv(){
        return AES_IV;
    }

    public static String getAesName(){
        return AES_NAME;
    }

    public static String getCharsetName(){
        return CHARSET_NAME;
    }

    public static String getProviderName(){
        return PROVIDER_NAME;
    }

    public static String getAlgorithmName(){
        return ALGORITHM_NAME;
    }

}
