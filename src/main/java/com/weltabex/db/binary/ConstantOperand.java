/*
 * Expression leaf that returns the value given to Init on every getVar and always reports itself
 * as constant.
 */
package com.weltabex.db.binary;

import com.weltabex.lang.PVariant;

public class ConstantOperand implements IOperand {
	
	private PVariant m_var;
	
	public IOperand Init(PVariant value)
	{
		m_var=value;
		return this;
	}
	
	public PVariant getVar()
	{
		return m_var;
	}
	
	public boolean IsConstant()
	{
		return true;
	}
}
