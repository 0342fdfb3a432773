/*
 * Node of an expression tree that copies a token's description and keeps its children in m_arSub,
 * which ExpParser edits directly. The parser first hangs a flat token list under a root node and
 * then moves tokens under operator nodes, so each node's child count becomes the arguments it
 * took. isValid checks these counts recursively.
 */
package com.weltabex.db.binary;

import java.util.Vector;

public class ExpElement extends TokenInfo implements IExpElement {
	public Vector m_arSub;

	public ExpElement()
	{ m_arSub = new Vector(); }
	
	public void init(TokenInfo op)
	{
		m_sName				 = op.m_sName;
		m_nArguments		 = op.m_nArguments;
		m_nPriority			 = op.m_nPriority;
		m_bFunction			 = op.m_bFunction;
		m_bUsedAsDelimiter   = op.m_bUsedAsDelimiter;
		m_nOpID				 = op.m_nOpID;
	}

	public String GetExpName()
	{return m_sName;}

	public byte GetOpCode()
	{
		return m_nOpID;
	}
	public int GetArgsNum()
	{return m_nArguments;}

	public int GetSubCount()
	{
		return m_arSub.size();
	}
	
	public IExpElement GetSubExp(int nIndex)
	{
		return (IExpElement)m_arSub.elementAt(nIndex);
	}

	public boolean isValid()
	{
		int nSize = m_arSub.size();
		if( (m_nArguments == 0 && nSize < 2 ) ||
			(m_nArguments == 1 && nSize == 1) ||
			(m_nArguments == 2 && nSize == 2) ||
			(m_nArguments == 0 && nSize > 0) )
		{
			for( int i = 0; i < nSize; i++ )
			{
				if( !((ExpElement)m_arSub.elementAt(i)).isValid()) return false;
			}
			return true;
		}
		return false;
	}

	public boolean isFunction()
	{return m_bFunction;}	
};
