/*
 * Locates one recorded field value in a serialization stream by its type code, its offset and, for
 * strings, its recorded length. getOffset adds a deviation shared by every cell, and initDev
 * clears it before a new stream.
 */
package code_gen;

import java.io.Serializable;

/**
 * Where one recorded value stands in a serialization stream. offsetinfoN.dat holds a Vector of
 * these, in stream order.
 */
public class OffsetInfoCell implements Serializable {

	/**
	 * A string replaced by one of another length moves every later value in the stream; the
	 * deviation is shared by all cells until initDev.
	 */
	private static int dev = 0;

	/** one of B C D F I J L S Z */
	private final char varType;
	/** the value's offset in the recorded stream; for L the offset of its TC_STRING or TC_NULL */
	private final int offset;
	/** for L the recorded string's length, -1 where it was null */
	private final int stringLen;

	public OffsetInfoCell(char varType, int offset, int stringLen) {
		this.varType = varType;
		this.offset = offset;
		this.stringLen = stringLen;
	}

	public char getVarType() {
		return varType;
	}

	public int getStringLen() {
		return stringLen;
	}

	public int getOffset() {
		return offset + dev;
	}

	public void setDev(int corr) {
		// Adds corr to the deviation seen by all cells: after initDev and then setDev(4), a cell
		// made with offset 30 reports 34.
		dev += corr;
	}

	public static void initDev() {
		dev = 0;
	}
}
