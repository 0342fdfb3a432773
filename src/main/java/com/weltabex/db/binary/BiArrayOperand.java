/*
 * Builds an expression node that applies an operation code to a first operand and a list of
 * further operands, with the result computed by a callback. Init reads each constant input once
 * and keeps each live input for later, so getVar re-reads only the live ones. The node counts as
 * constant only when every input is constant.
 */
package com.weltabex.db.binary;

import com.weltabex.lang.PVariant;

import java.util.Vector;

public class BiArrayOperand implements IOperand {

	private byte			m_opCode;
	private IOperand		m_op1;
	private boolean			m_op1Calculate;
	private Vector			m_arr2=new Vector();
	private Vector			m_arrCalulate=new Vector();
	private Vector			m_varArray=new Vector();
	private PVariant		m_var1;
	private IBiArrayOpCallBack	m_oIBiArrayOpCallBack;
	
	public IOperand Init(byte opCode,IOperand op1,Vector operands,IBiArrayOpCallBack pIBiArrayOpCallBack)throws Exception
	{
		m_opCode=opCode;
		m_op1Calculate=!op1.IsConstant();
		if (!m_op1Calculate)m_var1=op1.getVar();
		else m_op1=op1;
		// constant operands are evaluated once, the rest are remembered by index
		m_arr2.setSize(operands.size());
		m_varArray.setSize(operands.size());
		for (int i=0;i<operands.size() ;i++ )
		{
			if (!((IOperand)operands.elementAt(i)).IsConstant())
			{
				m_arrCalulate.addElement(new Integer(i));
				m_arr2.setElementAt(operands.elementAt(i),i);
			}
			else
			{
				m_varArray.setElementAt(((IOperand)operands.elementAt(i)).getVar(),i);
			}
		}
		m_oIBiArrayOpCallBack=pIBiArrayOpCallBack;
		return this;
	}	
	
	/**
	 * Each live input is written back into its own slot of m_varArray, so the callback gets the
	 * same reused Vector on every call, with constant and fresh values in their original order.
	 */
	public PVariant getVar()throws Exception
	{
		if (m_op1Calculate) m_var1=m_op1.getVar();
		for (int i=0;i<m_arrCalulate.size();i++)
		{
			m_varArray.setElementAt(((IOperand)m_arr2.elementAt(((Integer)m_arrCalulate.elementAt(i)).intValue())).getVar(),((Integer)m_arrCalulate.elementAt(i)).intValue());
		}
		return m_oIBiArrayOpCallBack.getBiOpRes(m_opCode,m_var1,m_varArray);
	}
	
	public boolean IsConstant()
	{
		return !m_op1Calculate&&(m_arrCalulate.size()==0);
	}
	
}
