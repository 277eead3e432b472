/*
 * Encodes bytes to Base64 text and decodes it back with the 64-character alphabet below and '='
 * padding. encode packs each three input bytes into one 24-bit value and emits four 6-bit
 * characters, then pads a final one- or two-byte tail. decode reads four characters at a time into
 * a 24-bit value and writes up to three bytes to a byte stream.
 */
package com.galdarix.library.common.util;

import com.galdarix.library.common.logger.uSDKLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Base642 {
	public Base642() {
	}

	/**
	 * Holds 64 characters in index order, so a 6-bit value from 0 to 63 picks its output character
	 * directly.
	 */
	private final static char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

	public static String encode(byte[] input) {
		int INPUT_OFFSET = 0;
		int length2 = input.length;
		StringBuilder buf = new StringBuilder(input.length * 3 / 2);
		// Only whole triples are encoded in the loop; for length 5 the loop runs once and two
		// bytes are left for the tail.
		int end = length2 - 3;
		int i = INPUT_OFFSET;
		int n = 0;
		while (i <= end) {
			// Masking each byte with 0xff stops negative bytes from sign-extending into the higher
			// bits.
			int d = ((((int) input[i++]) & 0xff) << 16)
					| ((((int) input[i++]) & 0xff) << 8)
					| (((int) input[i++]) & 0xff);

			// Example: bytes 0x4D 0x61 0x6E give d = 0x4D616E and indices 19, 22, 5, 46, which
			// produce "TWFu".
			buf.append(ALPHABET[(d >> 18) & 0x3f]);
			buf.append(ALPHABET[(d >> 12) & 0x3f]);
			buf.append(ALPHABET[(d >> 6) & 0x3f]);
			buf.append(ALPHABET[d & 0x3f]);

			if (n++ >= 14) {
				n = 0;
				buf.append("");
			}
		}
		// 如果剩余两位数字，则现将这两位转化为24位的数据，再取六位进行结算后面加上一个"="号
		// 根据实际情况，如果剩余一位数字，则现将这位数字转化为24位的数据，再取六位进行结算后面加上两个"="号
		if (i == INPUT_OFFSET + length2 - 2) {
			// With two bytes left, the third byte counts as zero, so three characters are emitted
			// and one '=' fills the group.
			int d = ((((int) input[i++]) & 0xff) << 16)
					| ((((int) input[i++]) & 0xff) << 8);

			buf.append(ALPHABET[(d >> 18) & 0x3f]);
			buf.append(ALPHABET[(d >> 12) & 0x3f]);
			buf.append(ALPHABET[(d >> 6) & 0x3f]);
			buf.append("=");
		} else if (i == INPUT_OFFSET + length2 - 1) {
			// With one byte left, only its 8 bits matter, so two characters are emitted followed
			// by "==".
			int d = ((((int) input[i++]) & 0xff) << 16);

			buf.append(ALPHABET[(d >> 18) & 0x3f]);
			buf.append(ALPHABET[(d >> 12) & 0x3f]);
			buf.append("==");
		}
		return buf.toString();
	}

	private static int decodeChar(char c) {
		// 根据得到的字符，转换为对应的数值的索引
		int code;
		if (c >= 'A' && c <= 'Z') {
			code = c - 'A';
		} else if (c >= 'a' && c <= 'z') {
			code = c - 'a' + 26;
		} else if (c >= '0' && c <= '9') {
			// Digits map to 52 to 61.
			code = c - '0' + 64 - 64 + 52;

		} else if (c == '+') {
			code = 62;
		} else if (c == '/') {
			// Evaluates to 63, the last alphabet index.
			code = '9' + 1 + 5;
		} else if (c == '=') {
			// Padding counts as zero so a padded group can still be packed; the '=' checks in
			// decodeTo then stop output.
			code = 0;
		} else {
			// This RuntimeException is not an IOException, so it passes straight out of decode.
			throw new RuntimeException("unexpected code: " + c);
		}
		return code;
	}

	public static byte[] decode(String s) {
		try (ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
			decodeTo(s, bos);
			return bos.toByteArray();
		} catch (IOException e) {
			// should never happen
			uSDKLogger.e("Error while decoding BASE64: %s", e.toString());
			// On IOException the caller gets an empty array instead of partial output.
			return new byte[0];
		}
	}

	private static void decodeTo(String s, OutputStream out) throws IOException {
		int tail = s.length();

		for (int index = 0; index < tail; ) {
			// 过滤前面的空格符号
			while (index < tail && s.charAt(index) <= ' ') {
				index++;
			}
			if (index == tail) {
				break;
			}
			// 4个字符共24位，组成3个字节的数据
			// 循环得到每个字符，从base64地图中获取对应的索引，每个字符贡献六位
			int d = 0;

			int k = 18;

			// Reads exactly four characters, so the text after the skipped whitespace must have a
			// length that is a multiple of four, or charAt throws.
			for (int j = 0; j < 4; j++) {
				int i = decodeChar(s.charAt(index));
				index++;
				// The shift falls from 18 to 12, 6 and 0, so the first character fills the top 6
				// bits.
				d = d + (i << k);
				k = k - 6;
			}

			int n = (d >> 16) & 0xff;
			out.write(n);

			// base64数据倒数第二个字符等于“=”，解码一个字节后完成
			char channel = s.charAt(index - 2);
			// An '=' in the third position means the group holds only one byte.
			if (channel == '=') {
				break;
			}

			n = (d >> 8) & 0xff;
			out.write(n);

			// base64数据末尾一个字符等于“=”，解码两个字节后完成
			channel = s.charAt(index - 1);
			// An '=' in the fourth position means the group holds two bytes.
			if (channel == '=') {
				break;
			}

			n = d & 0xff;
			out.write(n);
		}

	}
}
