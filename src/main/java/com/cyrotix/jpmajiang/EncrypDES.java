/*
 * Converts strings to and from Base64 DES ciphertext, using the key held in an instance field.
 */
package com.cyrotix.jpmajiang;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Decryptor undoes Encryptor: both build the DES key from the UTF-8 bytes of key, and ciphertext
 * travels as Base64. Any exception returns the input unchanged.
 */
public class EncrypDES {

    /**
     * DESKeySpec reads only the first 8 bytes of this key's UTF-8 encoding; a shorter key makes it
     * throw, and both methods then return their input.
     */
    String key = "PLACEHOLDER_DES_KEY";

    public String Encryptor(String code)
    {
        String retStr = code;
        try {
            DESKeySpec dks = new DESKeySpec(key.getBytes("UTF-8"));
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            SecretKey secKey = factory.generateSecret(dks);


            // "DES" alone leaves mode and padding to the provider's default, so both methods must
            // request this same transformation to read each other's output.
            Cipher cp = Cipher.getInstance("DES");
            cp.init(Cipher.ENCRYPT_MODE, secKey);

            byte[] desResult = cp.doFinal(code.getBytes("UTF-8"));

            // Base64.DEFAULT inserts line breaks, which Decryptor's Base64.decode accepts.
            retStr = Base64.encodeToString(desResult, Base64.DEFAULT);
        }
        catch (Exception e)
        {

        }

        return retStr;
    }

    public String Decryptor(String code)
    {
        String retStr = code;
        try {
            DESKeySpec dks = new DESKeySpec(key.getBytes("UTF-8"));
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            SecretKey secKey = factory.generateSecret(dks);

            // Text that is not valid Base64 throws IllegalArgumentException, which is caught
            // below, so the input comes back unchanged.
            byte[] desResult = Base64.decode(code, Base64.DEFAULT);

            Cipher cp = Cipher.getInstance("DES");
            cp.init(Cipher.DECRYPT_MODE, secKey);

            byte[]  result = cp.doFinal(desResult);
            // Decodes with the platform default charset, which is UTF-8 on Android, matching
            // Encryptor's encoding.
            retStr = new String(result);
        }
        catch (Exception e)
        {

        }

        return retStr;
    }

}
