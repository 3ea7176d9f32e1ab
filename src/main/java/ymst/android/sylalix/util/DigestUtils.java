/*
 * Computes SHA-1 digests of a string or of a file's contents and renders each as lowercase
 * hexadecimal. Both public methods feed a MessageDigest and pass the raw 20-byte result to
 * convertToHex, which gives a 40-character string.
 */
package ymst.android.sylalix.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class DigestUtils {
	
	private static final String SHA_1 = "SHA-1";  //$NON-NLS-1$
	
	private DigestUtils() {
		// empty
	}
	
	/**
	 * String型をSHA1形式のString型に変換する
	 * @param data String型
	 * @return SHA1形式のString型
	 * @throws NoSuchAlgorithmException
	 */
	public static String getSha1(String data) throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance(SHA_1);
		// Bytes come from the platform default charset, so the same text can hash differently
		// where that charset differs.
		md.update(data.getBytes());
		return convertToHex(md.digest());
	}
	
	/**
	 * ファイルをSHA1形式のString型に変換する
	 * @param file ファイル
	 * @return SHA1形式のString型
	 * @throws NoSuchAlgorithmException
	 * @throws IOException 
	 */
	public static String getSha1(File file) throws NoSuchAlgorithmException, IOException {
		MessageDigest md = MessageDigest.getInstance(SHA_1);
		byte buffer[] = new byte[256];
		
		FileInputStream fis = null;
		try {
            fis = new FileInputStream(file);
            while (true) {
                // read returns -1 only at end of file; an empty file leaves the digest with no
                // input.
                int length = fis.read(buffer);
                if (length < 0) {
                    break;
                }
                md.update(buffer, 0, length);
            }
		}
		finally {
			// Runs even when reading throws, so the stream is closed before the exception
			// propagates.
			StreamUtils.autoClose(fis);
		}
		
		return convertToHex(md.digest());
	}

	private static String convertToHex(byte[] data) {
		StringBuilder buffer = new StringBuilder();
		for (int byteData : data) {
            // The byte is sign-extended to int, but masking with 0x0F keeps only bits 4-7, so 0xAB
            // gives 0xA here and 0xB on the second pass, appending "ab".
            int halfByte = (byteData >>> 4) & 0x0F;
            int twoHalf = 0;
            // upper nibble first, then lower nibble
            do {
                if ((0 <= halfByte) && (halfByte <= 9)) {
                    buffer.append((char) ('0' + halfByte));
                } else {
                    buffer.append((char) ('a' + (halfByte - 10)));
                }
                halfByte = byteData & 0x0F;
            } while (twoHalf++ < 1);
        }
		return buffer.toString();
	}
}
