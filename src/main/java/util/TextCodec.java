package util;

import java.util.Base64;

/**
 * Turns bytes into text and back, so encrypted data can be stored as a string.
 */
public final class TextCodec {
	public final static String encode(byte[] data){
		return Base64.getEncoder().encodeToString(data);
	}
	
	public final static byte[] decode(String text){
		return Base64.getDecoder().decode(text);
	}
}
