/*
 * Expression node that combines two operands through a callback chosen by an operation code. Init
 * reads a constant side's value once and keeps a live side, so getVar re-reads only the live sides
 * before passing both values to the callback; the node is constant only when both sides are.
 */
package com.weltabex.db.binary;

import com.weltabex.lang.PVariant;

public class BiOperand implements IOperand {
	
	private byte			m_opCode;
	private IOperand		m_op1;
	private IOperand		m_op2;
	private PVariant		m_var1;
	private PVariant		m_var2;
	private boolean			m_op1Calculate;
	private boolean			m_op2Calculate;
	private IBiOpCallBack	m_oIBiOpCallBack;
	
	public IOperand Init(byte opCode,IOperand op1,IOperand op2,IBiOpCallBack pIBiOpCallBack)throws Exception
	{
		m_opCode=opCode;
		m_op1Calculate=!op1.IsConstant();
		if (!m_op1Calculate)m_var1=op1.getVar();
		else m_op1=op1;
		m_op2Calculate=!op2.IsConstant();
		if (!m_op2Calculate)m_var2=op2.getVar();
		else m_op2=op2;
		m_oIBiOpCallBack=pIBiOpCallBack;
		return this;
	}	
	
	public PVariant getVar()throws Exception
	{
		if (m_op1Calculate) m_var1=m_op1.getVar();
		if (m_op2Calculate) m_var2=m_op2.getVar();
		return m_oIBiOpCallBack.getBiOpRes(m_opCode,m_var1,m_var2);
	}
	
	public boolean IsConstant()
	{
		return !m_op1Calculate&&!m_op2Calculate;
	}
}
