/*
 * Decrypts a Base64 string with a text key and IV, returning the plaintext or null on any failure.
 * The key is first fitted to sixteen characters; key and IV are then turned into bytes as
 * ISO-8859-1 and passed to a Cipher whose transformation and key algorithm names come from
 * LongFormatter.
 */
package app.util;

import android.util.Base64;

import app.format.LongFormatter;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {

    private static String transformation = LongFormatter.format(-80201326882502L);
    /**
     * Target key length in characters; ISO-8859-1 gives one byte per character, so sixteen
     * characters become a sixteen-byte key.
     */
    private static int blockSize = 16;

    public static String decrypt(String key, String iv, String encrypted) {
        try {
            // Pad or cut the key to the block size
            if (key.length() < blockSize) {
                // Example: a 10-character key gets the pad string appended 6 times, and a
                // 20-character key is cut to its first 16 characters.
                int numPad = blockSize - key.length();
                for (int i = 0; i < numPad; i++) {
                    key += LongFormatter.format(-80175557078726L);
                }
            } else if (key.length() > blockSize) {
                key = key.substring(0, blockSize);
            }

            IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes(StandardCharsets.ISO_8859_1));
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(StandardCharsets.ISO_8859_1), LongFormatter.format(-80184147013318L));

            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);

            // Any exception from decoding, cipher setup or doFinal goes to the catch below, and
            // the method then returns null.
            byte[] original = cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT));

            // The decrypted bytes become text using the platform default charset.
            return new String(original);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

}
