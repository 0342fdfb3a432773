/*
 * Indexed access to records together with a count of them.
 */
package com.weltabex.db.binary;

public interface IRecordset {
	public DBRecord GetRecord(int i_nIndex) throws Exception;
	public int GetRecordsCount();
}
