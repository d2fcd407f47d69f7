/*
 * Round-trips a short string through EncrypDES and checks that input which is not its cipher text
 * comes back unchanged.
 */
package com.cyrotix.jpmajiang;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EncrypDESTest {

    @Test
    public void decryptorUndoesEncryptorAndPassesOtherTextThrough() {
        EncrypDES des = new EncrypDES();
        String cipher = des.Encryptor("wx-app-id 1");
        assertEquals("wx-app-id 1", des.Decryptor(cipher));
        // Decryptor is expected to return text it cannot decode as it is, not to throw.
        assertEquals("not base64 at all!", des.Decryptor("not base64 at all!"));
    }
}
