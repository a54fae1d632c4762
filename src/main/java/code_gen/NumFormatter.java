/*
 * Writes numbers into byte arrays in big-endian order; each public overload passes its byte count
 * to one private loop.
 */
package code_gen;

public class NumFormatter {

	/**
	 * Each toBytesBe writes value big-endian into buf from offset and returns buf.
	 */
	public static byte[] toBytesBe(short value, byte[] buf, int offset) {
		return toBytesBe(value, buf, offset, 2);
	}

	public static byte[] toBytesBe(int value, byte[] buf, int offset) {
		return toBytesBe(value, buf, offset, 4);
	}

	public static byte[] toBytesBe(long value, byte[] buf, int offset) {
		return toBytesBe(value, buf, offset, 8);
	}

	private static byte[] toBytesBe(long value, byte[] buf, int offset, int size) {
		// Fills from the last byte back, storing the low 8 bits and then shifting right by 8: int
		// 258 at offset 0 gives 00 00 01 02.
		for (int i = size - 1; i >= 0; i--) {
			buf[offset + i] = (byte) value;
			value >>= 8;
		}
		return buf;
	}
}
