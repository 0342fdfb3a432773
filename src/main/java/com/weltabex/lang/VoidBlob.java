/*
 * Wraps a byte array and reads unsigned little-endian integers from it. toString returns "", so a
 * PVariant holding a blob prints as empty.
 */
package com.weltabex.lang;

public class VoidBlob {
	public byte m_bData[];

	public VoidBlob() {
	}

	public VoidBlob(byte[] bData) {
		m_bData = bData;
	}

	public String toString() {
		return "";
	}

	public int size() {
		return m_bData.length;
	}

	public byte[] getBytes() {
		return m_bData;
	}

	public int getInt(int nIndex,
	                  byte nSize) {
		int rez = 0;
		// Walks from the highest byte down, shifting left 8 bits each step, so bytes 0x34,0x12 at
		// nIndex 0 with nSize 2 give 0x1234. Negative bytes are raised by 256 so they read as
		// unsigned.
		for (int i = nIndex + nSize; i > nIndex; i--) {
			rez = rez << 8;
			rez |= m_bData[i - 1] < 0 ? m_bData[i - 1] + 256 : (int) m_bData[i - 1];
		}
		return rez;
	}
}
