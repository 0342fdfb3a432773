/*
 * Public holder for a token's name, delimiter use, function flag, argument count, priority and
 * operator ID. Both constructors set the same defaults, priority 255 and everything else zero or
 * false; the no-argument constructor leaves the name null.
 */
package com.weltabex.db.binary;

public class TokenInfo
{
    public TokenInfo()
    {
        m_bUsedAsDelimiter = false;
        m_nArguments = 0;
        m_nPriority = 255;
        m_bFunction = false;
        m_nOpID = 0;
    }

    public TokenInfo(String sName_)
    {
        m_bFunction = false;
        m_sName = sName_;
        m_bUsedAsDelimiter = false;
        m_nArguments = 0;
        m_nPriority = 255;
        m_nOpID = 0;
    }

    public String m_sName;
    public boolean m_bUsedAsDelimiter;
    public boolean m_bFunction;
    public int m_nArguments;
    public int m_nPriority;
    public byte m_nOpID;
}
