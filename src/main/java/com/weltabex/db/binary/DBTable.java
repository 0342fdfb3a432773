/*
 * Editable table that keeps every record in memory as a DBRecord and serializes the records with a
 * blob area for variable-length data. After the SaveInfo header comes the record count, the
 * empty-slot count and the blob size as 4-byte values, then fixed-size record slots, then the blob
 * bytes. Load and Save both leave the stream just past the blob so the next table can follow.
 * Field edits keep each record's values aligned with m_arFields.
 */
package com.weltabex.db.binary;

import com.weltabex.lang.PVariant;

import java.util.Vector;

import lordetix.BinaryStream;

public class DBTable extends DBTableImpl
{
	DBTable()
	{
	}
		
	public DBRecord GetRecord(int i_n)
		throws Exception
	{
		if (i_n >= m_aroRecords.size())
			throw new Exception("Parameter outside of a range!!!");
		return (DBRecord)m_aroRecords.elementAt(i_n);
	}
	
	public void Load(BinaryStream i_pIBinaryStream)throws Exception
	{
        if (i_pIBinaryStream==null) throw new Exception("Out stream!");

        DeleteAllRecords();
        LoadInfo(i_pIBinaryStream);

        // The counts are checked against the bytes left in the stream before anything is
        // allocated, and the sum is widened to long so that large counts cannot wrap. Example: 3
        // records, 1 empty slot, record size 20 and blob size 100 need 180 bytes after the counts.
        m_nRecords = i_pIBinaryStream.ReadDWORD(4);

        int nEmptyRecords = i_pIBinaryStream.ReadDWORD(4);
        int nBlobSize = i_pIBinaryStream.ReadDWORD(4);

        long nRecordPos=i_pIBinaryStream.Seek(0, Constans.seekFromCurrent);
        long nStreamEnd=i_pIBinaryStream.Seek(0, Constans.seekFromEnd);
        i_pIBinaryStream.Seek(nRecordPos, Constans.seekFromBegin);
        if (m_nRecords<0 || nEmptyRecords<0 || nBlobSize<0
                || ((long)nEmptyRecords+m_nRecords)*m_nRecordSize+nBlobSize>nStreamEnd-nRecordPos)
            throw new Exception("Invalid table data!");

        // The blob follows every slot, empty ones included, so it is read before the records and
        // is held in m_arBlob while LoadRecord runs.
        if (nEmptyRecords+m_nRecords!=0)
            i_pIBinaryStream.Seek((nEmptyRecords+m_nRecords)*m_nRecordSize,Constans.seekFromCurrent);

        m_arBlob = new byte[nBlobSize];

        if (nBlobSize > 0)
            i_pIBinaryStream.Read(m_arBlob);

        long nNextDataPos = i_pIBinaryStream.Seek(0, Constans.seekFromCurrent);
        i_pIBinaryStream.Seek(nRecordPos, Constans.seekFromBegin);

        // Only the first m_nRecords slots are parsed; the empty slots are counted only to find
        // where the blob starts.
        for (int i = 0; i < m_nRecords; i++)
        {
            DBRecord pRecord= new DBRecord();

            pRecord.m_oTable = this;
            pRecord.m_arVarValues = LoadRecord(i_pIBinaryStream);
            m_aroRecords.addElement( pRecord);


        }
        i_pIBinaryStream.Seek(nNextDataPos, Constans.seekFromBegin);
        m_arBlob = null;
    }
	
	public void Save(BinaryStream i_pIBinaryStream)throws Exception
	{
        if (i_pIBinaryStream==null) throw new Exception("Out stream!");

        SaveInfo(i_pIBinaryStream);

        // The blob is reset so that the bytes written after the records hold only data added
        // during this save.
        m_arBlob=null;

        int nRecords = m_aroRecords.size();
        i_pIBinaryStream.Write(nRecords,4);

        int nEmptyBlocks = 0;
        i_pIBinaryStream.Write(nEmptyBlocks,4);

        // Four bytes are reserved for the blob size, which is known only after every record has
        // been written; the size is patched in at the end and the stream is returned to its end.
        long nBlobSizePos=i_pIBinaryStream.Seek(0,Constans.seekFromCurrent);
        i_pIBinaryStream.Seek(4,Constans.seekFromCurrent);

        for (int i = 0; i < nRecords; i++)
            SaveRecord(i_pIBinaryStream,
                    ((DBRecord)m_aroRecords.elementAt(i)).m_arVarValues );

        int nBlobSize = 0;
        if (m_arBlob!=null)nBlobSize=m_arBlob.length;
        if (nBlobSize > 0)
            i_pIBinaryStream.Write (m_arBlob);

        long nNextDataPos=i_pIBinaryStream.Seek(0,Constans.seekFromCurrent);
        i_pIBinaryStream.Seek(nBlobSizePos,Constans.seekFromBegin);
        i_pIBinaryStream.Write(nBlobSize,4);
        i_pIBinaryStream.Seek(nNextDataPos,Constans.seekFromBegin);
    }
	
	/**
	 * Builds a detached record with one default value per field, typed by InitializeVariant; it is
	 * stored only when AddRecord or InsertRecord is called.
	 */
	public DBRecord GetNewRecord()
	{
        DBRecord pRecord=new DBRecord();
        pRecord.m_oTable=this;
        for (int i=0;i<m_arFields.size();i++)
        {
            PVariant vtNewValue=new PVariant();
            InitializeVariant(((DBFieldInfo)m_arFields.elementAt(i)).type,vtNewValue);
            pRecord.m_arVarValues.addElement(vtNewValue);
        }
        return(pRecord);
    }
	
	/**
	 * Appends the record as given, without checking it against the field list, and keeps
	 * m_nRecords in step with the vector.
	 */
	public boolean AddRecord(DBRecord i_pIRecord)
	{
        m_aroRecords.addElement(i_pIRecord);
        m_nRecords ++;
        return true;
    }
	
	public boolean InsertRecord(int i_nIndex,DBRecord i_pIRecord)
	{
		if (i_nIndex<m_aroRecords.size()) {m_aroRecords.insertElementAt(i_pIRecord,i_nIndex); m_nRecords++;}
		else{AddRecord(i_pIRecord);}
		return true;
	}
	
	public boolean DeleteRecord(int iIndex)
	{
        if (iIndex>=m_aroRecords.size()) return(false);
       	m_aroRecords.removeElementAt(iIndex);
        m_nRecords--;
        return true;
    }
	
	/**
	 * An empty table returns true and leaves the ids alone, while an empty id list returns false.
	 * The sort empties the caller's vector, each id removes one row, and m_nRecords drops by the
	 * number of ids.
	 */
	public boolean DeleteRecords(Vector o_arIDs)
	{
        if(m_aroRecords.size()==0) return true;
        if(o_arIDs.size()==0) return false;
        // sort the ids ascending into vTemp
        Vector vTemp= new Vector();
        while (o_arIDs.size()!=0)
        {
            int iMin=Integer.MAX_VALUE;
            int indexMin=0;
            for (int i=0;i<o_arIDs.size();i++)
            {
                int iTemp=((Integer)o_arIDs.elementAt(i)).intValue();
                if (iTemp<=iMin){iMin=iTemp;indexMin=i;}
            }
            vTemp.addElement(o_arIDs.elementAt(indexMin));
            o_arIDs.removeElementAt(indexMin);
        }
        // remove from the highest index down so lower indexes stay valid
        for (int i=vTemp.size()-1;i>=0;i--)
        {
            m_aroRecords.removeElementAt(((Integer)vTemp.elementAt(i)).intValue());
        }
        m_nRecords-=vTemp.size();
        return true;
    }
	
	public void DeleteAllRecords()
	{
		if(m_aroRecords!=null)
			m_aroRecords.removeAllElements();
        m_nRecords=0;
    }
	
	/**
	 * String, date and blob fields are forced to size 32, and other types keep the caller's size.
	 * Each existing record gets a default value for the new column, and the record buffer size is
	 * recomputed from the new field list.
	 */
	public boolean AddField(DBFieldInfo i_rfi)
	{
        i_rfi.nSize = (i_rfi.type == Constans.dbtypeDateTime || i_rfi.type == Constans.dbtypeString ||
                i_rfi.type == Constans.dbtypeVoidBlob) ? 32 : i_rfi.nSize;

        if (m_aroRecords.size() == 0)
            m_arFields.addElement(i_rfi);
        else
        {
            m_arFields.addElement (i_rfi);

            for(int i = 0; i < m_aroRecords.size();  i++ )
            {
                PVariant vtNewValue = new PVariant();
                InitializeVariant ( i_rfi.type, vtNewValue );
                ((DBRecord)m_aroRecords.elementAt(i)).AppendValue(vtNewValue);
            }

        }
        m_nRecordSize = CalculateRecordBufferSize();
        return true;
    }
	
	/**
	 * An index at or past the field count is passed to AddField. Otherwise the field, and a
	 * default value in every record, are inserted at that index.
	 */
	public boolean InsertField(int i_nIndex,DBFieldInfo i_rfi)
	{
        if (i_nIndex >= m_arFields.size())
            AddField(i_rfi);
        else
        {
            m_arFields.insertElementAt ( i_rfi, i_nIndex );
            for (int i = 0; i < m_aroRecords.size(); i++ )
            {
                PVariant vtNewValue = new PVariant();
                InitializeVariant ( i_rfi.type, vtNewValue );
                ((DBRecord)m_aroRecords.elementAt(i)).InsertValue ( i_nIndex, vtNewValue );
            }
        }
        return true;
    }
	
	public boolean DeleteField(int i_nIndex)
	{
        if (i_nIndex >= m_arFields.size())
            return false;
        m_arFields.removeElementAt(i_nIndex);
        for (int i = 0; i < m_aroRecords.size(); i++)
            ((DBRecord)m_aroRecords.elementAt(i)).DeleteValue(i_nIndex);
        return true;
    }
	
	/**
	 * The new field info always replaces the old one. Stored values are converted only when the
	 * type code differs, so a change to the size alone touches no record.
	 */
	public boolean ChangeFieldType(int i_nIndex,DBFieldInfo i_rfi)
	{
        if (i_nIndex >= m_arFields.size())
            return false;

        boolean bNoChange = ((DBFieldInfo)m_arFields.elementAt(i_nIndex)).type == i_rfi.type;

        m_arFields.removeElementAt(i_nIndex);
        m_arFields.insertElementAt(i_rfi, i_nIndex);
        if (bNoChange)
            return true;
        for (int i = 0; i < m_aroRecords.size(); i++)
            ((DBRecord)m_aroRecords.elementAt(i)).ChangeValueType(i_nIndex, i_rfi.type);
        return true;
    }
	
	public PVariant GetValueAtRow(int i_nRow,int i_nColumn)throws Exception
	{
        if(i_nRow>=m_aroRecords.size())throw new Exception("Out column number!");
        return ((DBRecord)m_aroRecords.elementAt(i_nRow)).GetValue(i_nColumn);
    }
	
	public boolean SetValueAtRow(int i_nRow,int i_nColumn, PVariant o_rvar)
	{
        if(i_nRow>=m_aroRecords.size())return false;
        return ((DBRecord)m_aroRecords.elementAt(i_nRow)).SetValue(i_nColumn,o_rvar);
    }
	
	/**
	 * Appends a 4-byte length and then the data, and returns the offset of that length, which
	 * GetBlobData takes back. Example: on an empty blob, adding 3 bytes returns 0 and leaves 7
	 * bytes; the next call returns 7.
	 */
	public int AddBlobData(byte[] i_pData)throws Exception
	{
        if(i_pData==null) throw new Exception("Out data in massive!");
        int iSize=i_pData.length;
        int oi_nOffset=0;
        if (m_arBlob!=null)oi_nOffset=m_arBlob.length;
        byte[] bTemp=new byte[oi_nOffset+4+iSize];
        for (int i=0;i<oi_nOffset;i++)
        {
            bTemp[i]=m_arBlob[i];
        }
        // 4-byte little-endian length prefix
        for(int i=0;i<4;i++)
        {
            bTemp[i+oi_nOffset]=(byte)iSize;
            iSize>>=8;
        }
        for(int i=0;i<i_pData.length;i++)
        {
            bTemp[i+oi_nOffset+4]=(i_pData[i]);
        }
        m_arBlob=bTemp;
        return oi_nOffset;
    }
	
	/**
	 * Reads the little-endian length at the offset, turning each signed byte into 0 to 255, so
	 * prefix bytes 03 00 00 00 give 3. It then returns a copy of that many following bytes. Both
	 * the offset and the length are checked against the buffer first.
	 */
	public byte[] GetBlobData(int i_nOffset)throws Exception
	{
        if(i_nOffset<0||i_nOffset>m_arBlob.length-4)throw new Exception();
        int iSize=0;
        for(int i=4;i>0;i--)
        {
            iSize<<=8;
            iSize|=(m_arBlob[i_nOffset+i-1]<0)?m_arBlob[i_nOffset+i-1]+256:m_arBlob[i_nOffset+i-1];
        }
        if(iSize<0||iSize>m_arBlob.length-i_nOffset-4)throw new Exception();
        byte[] bTempBuff=new byte[iSize];
        for(int i=0;i<iSize;i++)
        {
            bTempBuff[i]=m_arBlob[i_nOffset+4+i];
        }
        return bTempBuff;
    }

    Vector m_aroRecords=new Vector();
    /**
     * The blob buffer is filled during Load and Save, set to null once Load finishes and reset at
     * the start of Save.
     */
    byte[] m_arBlob;
    DBRecord  	m_oDBSearchRecord;
}
