/*
 * Read-only table that keeps the stream it was loaded from and reads records, field values and
 * blobs from it on demand. Load reads the header through LoadInfo and three 4-byte counts, notes
 * where the fixed-size record area and the blob area begin, and then skips past both. GetRecord,
 * GetValueAtRow and GetBlobData later seek to absolute positions built from those offsets, so Load
 * must run first and the stream must stay usable. Each mutating method throws, returns false or
 * does nothing.
 */
package com.weltabex.db.binary;

import com.weltabex.lang.PVariant;

import java.util.Vector;

import lordetix.BinaryStream;

public class DBTableRO extends DBTableImpl {
	private int m_nBlobSize;
	private BinaryStream m_oStream;
	/**
	 * Absolute stream position of the first record slot.
	 */
	private long m_nTableDataOffset;
	/**
	 * Absolute position where the blob area starts; GetBlobData offsets are relative to it.
	 */
	private long m_nTableBlobOffset;

	public DBTableRO()
	{
		super();
		m_nBlobSize = 0;
		m_nTableDataOffset = 0;
		m_nTableBlobOffset = 0;
	}

	public void Load(BinaryStream i_pIBinaryStream) throws Exception
	{
		m_oStream = i_pIBinaryStream;
		LoadInfo(i_pIBinaryStream);
		m_nRecords = i_pIBinaryStream.ReadDWORD(4);
		// Empty records still take slots in the data area, so they are read only to skip them.
		int nEmptyRecords = i_pIBinaryStream.ReadDWORD(4);
		m_nBlobSize = i_pIBinaryStream.ReadDWORD(4);
		// A zero-length relative seek is used here to get the current position without moving.
		m_nTableDataOffset = i_pIBinaryStream.Seek(0, Constans.seekFromCurrent);
		if( m_nRecords + nEmptyRecords > 0 )
			i_pIBinaryStream.Seek((m_nRecords + nEmptyRecords) * m_nRecordSize, Constans.seekFromCurrent);
		m_nTableBlobOffset = i_pIBinaryStream.Seek(0, Constans.seekFromCurrent);
		if(m_nBlobSize > 0)
			i_pIBinaryStream.Seek(m_nBlobSize, Constans.seekFromCurrent);
	}

	public void Save(BinaryStream i_pIBinaryStream) throws Exception
	{throw new Exception("Inadmissible command!!!");}
	
	public DBRecord GetRecord(int i_n) throws Exception
	{
		DBRecord oRecord = new DBRecord();
		oRecord.m_oTable = this;
		
		// Record i_n starts at data offset + record size × i_n; for example, 100 + 16 × 3 = 148.
		// This moves the shared stream position.
		long nPos = m_nTableDataOffset+m_nRecordSize*i_n; 
		m_oStream.Seek(nPos, Constans.seekFromBegin);
		oRecord.m_arVarValues = LoadRecord(m_oStream);
		return oRecord;
	}

	public DBRecord GetNewRecord() throws Exception
	{throw new Exception("Inadmissible command!!!");}
	
	public boolean DeleteRecord(int iIndex)
	{return false;}
	
	public boolean DeleteRecords(Vector vIndex)
	{return false;}
	
	public void DeleteAllRecords()
	{}

	public boolean AddRecord(DBRecord i_pIRecord)
	{return false;}
	
	public boolean InsertRecord(int i_nIndex, DBRecord i_pIRecord)
	{return false;}

	public boolean AddField(DBFieldInfo _fi)
	{return false;}
	
	public boolean InsertField(int i_nIndex, DBFieldInfo i_rfi)
	{return false;}
	
	public boolean DeleteField(int i_nIndex)
	{return false;}
	
	public boolean ChangeFieldType(int i_nIndex, DBFieldInfo i_rfi)
	{return false;}

	public boolean SetValueAtRow(int i_nRow,
								 int i_nColumn,
								 PVariant o_rvar)
	{
		return false;	
	}
	
	public PVariant GetValueAtRow(int i_nRow,
								int i_nColumn) throws Exception
	{
		// Rows at or beyond m_nRecords and columns at or beyond the field count are rejected.
		if( i_nRow >= m_nRecords || i_nColumn >= m_arFields.size() )
			throw new Exception("Wrong parameters!!!");

		// The field sits at the record start plus its offset inside the record; for example, 100 +
		// 16 × 2 + 4 = 136.
		long nPos = m_nTableDataOffset+m_nRecordSize*i_nRow+((Integer)m_arrFieldsOffset.elementAt(i_nColumn)).intValue();
		m_oStream.Seek(nPos, Constans.seekFromBegin);
		// The raw value is read as an integer that is the field's stored byte size long.
		int nValue = m_oStream.ReadDWORD(((Integer)m_arrFieldSize.elementAt(i_nColumn)).intValue());
		// The field type picks how the raw integer becomes a PVariant; only signed numerics also
		// need the declared size.
		switch(((DBFieldInfo)m_arFields.elementAt(i_nColumn)).type)
		{
			case Constans.dbtypeSignedNumeric:
				return TrackSign(((DBFieldInfo)m_arFields.elementAt(i_nColumn)).type,
						  ((DBFieldInfo)m_arFields.elementAt(i_nColumn)).nSize,
						  nValue);
			case Constans.dbtypeUnsignedNumeric:
				return new PVariant(nValue);
			case Constans.dbtypeString:
				return TrackString(nValue);
			case Constans.dbtypeVoidBlob:
				return (TrackBlob(nValue));
			case Constans.dbtypeDateTime:
				return TrackDateTime(nValue);
		}
		throw new Exception("The data are absent!!!");
	}

	public boolean SetValue(int i_nColumn, PVariant i_rvValue, PVariant o_vInternal)
	{
		return false;
	}

	public int AddBlobData(byte[] i_pData) throws Exception
	{throw new Exception("Inadmissible command!!!");}

	public byte[] GetBlobData(int i_nOffset) throws Exception
	{
		// The caller's stream position is saved so it can be restored on both the success path and
		// the error path.
		long nCurPos = m_oStream.Seek(0, Constans.seekFromCurrent);
		m_oStream.Seek(m_nTableBlobOffset+i_nOffset, Constans.seekFromBegin);
		// Each blob is stored as a 4-byte length followed by that many bytes.
		int nSize = m_oStream.ReadDWORD(4);
		// A length that is negative or larger than the whole blob area is refused.
		if( nSize < 0 || nSize > m_nBlobSize )
		{
			m_oStream.Seek(nCurPos, Constans.seekFromBegin);
			throw new Exception("Wrong parameters!!!");
		}
		byte[] i_pData = new byte[nSize];
		m_oStream.Read(i_pData);
		m_oStream.Seek(nCurPos, Constans.seekFromBegin);
		return i_pData;
	}
}
