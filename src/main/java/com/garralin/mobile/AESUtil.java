/*
 * Static helpers that encrypt and decrypt byte arrays with AES and create random AES keys. A key
 * from initKey is passed unchanged to both encrypt and decrypt, and both request the same "AES"
 * cipher transformation, so data encrypted by one can be recovered by the other.
 */
package com.garralin.mobile;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {
	/*
	 * AES解密数据
	 */
	public static byte[] decrypt(byte[] data,byte[] key) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException{
		   // The raw key bytes must be 16, 24 or 32 bytes long; any other length makes cipher.init
		   // throw InvalidKeyException.
		   SecretKeySpec keySpec =new SecretKeySpec(key,"AES");
		   Cipher cipher=Cipher.getInstance("AES");
		    cipher.init(Cipher.DECRYPT_MODE,keySpec );
		    // A wrong key or altered ciphertext usually fails here with BadPaddingException or
		    // IllegalBlockSizeException instead of returning data.
		    return cipher.doFinal(data);
		}
	
	/*
	 * AES加密数据
	 */
	public static byte[] encrypt(byte[] data,byte[] key) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException{
		SecretKeySpec keySpec= new SecretKeySpec(key,"AES");
		Cipher cipher=Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, keySpec);
		return cipher.doFinal(data);
	}
	
	/*
	 * 生成一个随机的密钥
	 */
	public static byte[] initKey() throws NoSuchAlgorithmException{
		KeyGenerator kg= KeyGenerator.getInstance("AES");
		// A 256-bit key makes getEncoded return a 32-byte array, which fits the key-length rule in
		// decrypt and encrypt.
		kg.init(256);
		SecretKey secretKey=kg.generateKey();
		return secretKey.getEncoded();
	}
	
	
	public static int test(int i)
	{
	   return i+2;
	}
}
