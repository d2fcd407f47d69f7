/*
 * Holds the WeChat app ID, app secret and partner ID as Base64 DES ciphertext and returns them in
 * readable form through getters that decrypt them with EncrypDES.
 */
package com.cyrotix.jpmajiang;

public class Constants {

    //微信
    static final String _WX_APP_ID = "RRa6OLWpGvCd3T9sWEJ3zsNRHX4zLctO";
    static final String _WX_APP_SECRET = "";
    static final String _WX_PARTNER_ID = "fCQuqeuZR/5s1EM7Xxj3Ug==";

    //Helper
    public static String get_WX_APP_ID()
    {
        // Each call builds a new EncrypDES and decrypts again, so no readable value is kept in
        // memory between calls.
        EncrypDES des = new EncrypDES();
        return des.Decryptor(_WX_APP_ID);
    }
    public static String get_WX_APP_SECRET()
    {
        EncrypDES des = new EncrypDES();
        return des.Decryptor(_WX_APP_SECRET);
    }

    public static String get_WX_PARTNER_ID()
    {
        EncrypDES des = new EncrypDES();
        return des.Decryptor(_WX_PARTNER_ID);
    }

}
