/*
 * Keeps an in-memory list of tables and moves it to and from a BinaryStream. Save writes a 4-byte
 * table count from the stream start, followed by each table's own Save output. Load reads the same
 * layout back, building read-only or editable tables, and keeps the stream so that Delete can
 * remove it later. A lookup by name returns the first table whose name compares equal.
 */
package com.weltabex.db.binary;

import java.util.Vector;

import lordetix.BinaryStream;

public class DBDataset {
    public DBDataset()
    {
        m_aroTables=new Vector();
    }
    /**
     * Returns null when a non-null table is passed in; otherwise it creates an empty DBTable,
     * registers it and returns it.
     */
    public ITable CreateTable(ITable o_ppITable)
    {
        if (o_ppITable!=null) return null;
        o_ppITable=new DBTable();
        m_aroTables.addElement(o_ppITable);
        return o_ppITable;
    }

    public ITable OpenTable(String i_szName)
    {
        for (int i=0;i<m_aroTables.size();i++)
        {
            if (((ITable)m_aroTables.elementAt(i)).GetName().compareTo(i_szName)==0)
                return (ITable)m_aroTables.elementAt(i);
        }
        return null;
    }

    public ITable OpenTable(int i_index)
    {
        if (i_index>=m_aroTables.size()) return null;
        return (ITable)m_aroTables.elementAt(i_index);
    }

    /**
     * Removes only the first table with the given name and returns false when no name matches.
     */
    public boolean DeleteTable(String i_szName)
    {
        for (int i=0;i<m_aroTables.size();i++)
        {
            if (((ITable)m_aroTables.elementAt(i)).GetName().compareTo(i_szName)==0)
            {
                m_aroTables.removeElementAt(i);
                return true;
            }
        }
        return false;
    }

    public boolean DeleteAllTables()
    {
        m_aroTables.removeAllElements();
        return true;
    }

    /**
     * Clears the tables and deletes the stream kept by the last Load, if there is one; afterwards
     * the dataset holds no stream.
     */
    public boolean Delete()throws Exception
    {
        m_aroTables.removeAllElements();
        if (m_oStream!=null)
            m_oStream.Delete();
        m_oStream=null;
        return true;
    }

    public void Save(BinaryStream pBinaryStream)throws Exception
    {
        if (pBinaryStream==null) throw new Exception("Out stream!");
        pBinaryStream.Seek(0,Constans.seekFromBegin);
        int nTables=m_aroTables.size();
        pBinaryStream.Write(nTables,4);
        for (int i=0;i<nTables;i++)
        {
            ((ITable)m_aroTables.elementAt(i)).Save(pBinaryStream);
        }
        return;
    }

    public int GetTablesCount()
    {
        return m_aroTables.size();
    }

    public String GetTableName(int i_nTable)
    {
        if (i_nTable>=m_aroTables.size()) return null;
        return ((ITable)m_aroTables.elementAt(i_nTable)).GetName();
    }

    /**
     * Existing tables are dropped before reading, and a stored count of zero is rejected with an
     * exception. With bReadOnly each table is a DBTableRO, otherwise an editable DBTable. The
     * tables are read in turn from one stream, so each one starts where the previous one stopped.
     */
    public void Load(BinaryStream pBinaryStream,boolean bReadOnly)throws Exception
    {
        if (pBinaryStream==null) throw new Exception("Out stream!");
        DeleteAllTables();
        int nTables=pBinaryStream.ReadDWORD(4);
        if (nTables==0) throw new Exception("Out Tables!");
        for (int i=0;i<nTables;i++)
        {
            ITable pTable;
            if (bReadOnly) {
                pTable = new DBTableRO();
            }
            else
            {
                pTable = new DBTable();
            }
            pTable.Load(pBinaryStream);
            m_aroTables.addElement(pTable);
            System.gc();
        }
        m_oStream= pBinaryStream;
    }

    public Vector   m_aroTables;
    public BinaryStream m_oStream;

}
