/*
 * Operand whose value is not stored: each getVar call passes the stored key to the data callback.
 * Init must run before getVar.
 */
package com.weltabex.db.binary;

import com.weltabex.lang.PVariant;

public class DataOperand implements IOperand {
	private PVariant m_idData;
	private IDataCallBack m_oIColumnCallBack;

	public IOperand Init(PVariant idData, IDataCallBack pIColumnCallBack)
	{
		m_idData = idData;
		m_oIColumnCallBack = pIColumnCallBack;
		return this;
	}
	public PVariant getVar() throws Exception
	{return m_oIColumnCallBack.getDataValue(m_idData);}

	public boolean IsConstant()
	{return false;}
}
