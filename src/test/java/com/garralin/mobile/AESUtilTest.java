/*
 * Checks that decrypting with the initKey key returns exactly the bytes that were encrypted,
 * non-ASCII UTF-8 text included.
 */
package com.garralin.mobile;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class AESUtilTest {
    @Test
    public void encryptThenDecryptGivesTheInputBack() throws Exception {
        byte[] key = AESUtil.initKey();
        byte[] data = "国土调查 survey".getBytes("UTF-8");
        assertArrayEquals(data, AESUtil.decrypt(AESUtil.encrypt(data, key), key));
    }
}
