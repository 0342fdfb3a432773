/*
 * Evaluates a unary operator over one child operand through an IUnOpCallBack. Init caches the
 * value of a constant child once, while a non-constant child is re-evaluated on every getVar. In
 * both cases the callback runs on each call, so only the operand value is cached, never the
 * result.
 */
package com.weltabex.db.binary;

import com.weltabex.lang.PVariant;

public class UnOperand implements IOperand
{

    public UnOperand()
    {
    }

    
    public IOperand Init(byte btOpID, IOperand operand, IUnOpCallBack oIUnOpCallBack)
        throws Exception
    {
        m_opCode = btOpID;
        m_opCalculate = !operand.IsConstant();
        if(!m_opCalculate)
            m_var = operand.getVar();
        else
            m_op = operand;
        m_oIUnOpCallBack = oIUnOpCallBack;
        return this;
    }

     
    public PVariant getVar()
        throws Exception
    {
    	if(m_opCalculate)
            m_var = m_op.getVar();
        return m_oIUnOpCallBack.getUnOpRes(m_opCode, m_var);
    }

    
    public boolean IsConstant()
    {
        return !m_opCalculate;
    }

    private byte m_opCode;
    private IOperand m_op;
    private PVariant m_var;
    private boolean m_opCalculate;
    private IUnOpCallBack m_oIUnOpCallBack;
}
