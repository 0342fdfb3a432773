/*
 * Byte stream with seeking, raw reads, integer reads of a given byte size, writing and deletion.
 */
package com.weltabex.db.binary;

public interface IBinaryStream {
	public long Seek(long offset, byte origin) throws Exception;
	public int Read(byte[] i_pData) throws Exception;
	public int ReadDWORD(int size) throws Exception;
	public void Write(byte[] i_pData) throws Exception;
	public void Delete() throws Exception;
}
