/*
 * Describes one table column by name, type code from Constans and byte size; a new field defaults
 * to signed numeric, with size 0 when it has no name and 32 when only a name is given.
 */
package com.weltabex.db.binary;

public class DBFieldInfo {
    DBFieldInfo()
    {
        type=Constans.dbtypeSignedNumeric;
        nSize = 0;
    }

    DBFieldInfo(String i_szName)
    {
        m_sName=i_szName;
        type=Constans.dbtypeSignedNumeric;
        nSize = 32;
    }

    DBFieldInfo(String i_szName, byte i_type, int i_nSize)
    {
        m_sName=i_szName;
        type = i_type;
        nSize = i_nSize;
    }

    public String m_sName;
    public byte type;
    public int nSize;
}
