/*
 * Turns an expression tree into a tree of IOperand objects by recursing over the IExpElement
 * children. Each node becomes one of four kinds: a data or constant leaf, a unary operand, a
 * binary operand, or a binary operand with a list of right-hand operands. Each built node receives
 * the matching callback stored on this object. All five callbacks must be set through the setters
 * before CreateOperand is called, because each node kind reads a different one.
 */
package com.weltabex.db.binary;

import com.weltabex.lang.PVariant;

import java.util.Vector;

public class QueryPrototype
{
	protected IBiArrayOpCallBack m_oIBiArrayOpCallBack;
	protected IBiOpCallBack m_oIBiOpCallBack;
	protected IUnOpCallBack m_oIUnOpCallBack;
	protected ITokenTypeCallBack m_oITokenTypeCallBack;
	protected IDataCallBack m_oIDataCallBack;
	
	public QueryPrototype()
    {
    }

	/**
	 * Throws if any of the five callbacks or the element is null, even when the tree would never
	 * use that callback, and otherwise hands the element to the recursive builder.
	 */
	public IOperand CreateOperand(IExpElement e)
        throws Exception
    {
        if(m_oIBiArrayOpCallBack == null)
            throw new Exception();
        if(m_oIBiOpCallBack == null)
            throw new Exception();
        if(m_oIUnOpCallBack == null)
            throw new Exception();
        if(m_oITokenTypeCallBack == null)
            throw new Exception();
        if(m_oIDataCallBack == null)
            throw new Exception();
        if(e == null)
            throw new Exception();
        else
            return _CreateOperand(e);
    }

	
	public void SetUnOpCallBack(IUnOpCallBack obj)
    {
        m_oIUnOpCallBack = obj;
    }

	
	public void SetBiArrayOpCallBack(IBiArrayOpCallBack obj)
    {
        m_oIBiArrayOpCallBack = obj;
    }

	
	public void SetBiOpCallBack(IBiOpCallBack obj)
    {
        m_oIBiOpCallBack = obj;
    }

	
	public void SetTokenTypeCallBack(ITokenTypeCallBack obj)
    {
        m_oITokenTypeCallBack = obj;
    }

	
	public void SetDataCallBack(IDataCallBack obj)
    {
        m_oIDataCallBack = obj;
    }

	protected IOperand CreateBinaryOperand(IExpElement expElement)
        throws Exception
    {   	
        // Child 0 is always the left operand and is built first; child 1 is either the right
        // operand or, for function elements, a container whose children form the argument list.
        IExpElement expOp1 = expElement.GetSubExp(0);
        IExpElement expOp2 = expElement.GetSubExp(1);
        IOperand op1 = _CreateOperand(expOp1);
        byte nOpID = expElement.GetOpCode();
        IOperand pOp;
        if(expElement.isFunction())
        {
            // Each child of the second sub-expression is built in order, so a container with three
            // children yields a three-element Vector for BiArrayOperand.
            Vector arrOps = new Vector();
            int nSubCount = expOp2.GetSubCount();
            for(int i = 0; i < nSubCount; i++)
            {
                IExpElement expOp3 = expOp2.GetSubExp(i);
                IOperand op = _CreateOperand(expOp3);
                arrOps.addElement(op);
            }

            pOp = (new BiArrayOperand()).Init(nOpID, op1, arrOps, m_oIBiArrayOpCallBack);
        } else
        {
            IOperand op2 = _CreateOperand(expOp2);
            pOp = (new BiOperand()).Init(nOpID, op1, op2, m_oIBiOpCallBack);
        }
        return pOp;
    }

	protected IOperand CreateUnaryOperand(IExpElement expElement)
        throws Exception
    {
        IExpElement expOp = expElement.GetSubExp(0);
        IOperand obj = _CreateOperand(expOp);
        return (new UnOperand()).Init(expElement.GetOpCode(), obj, m_oIUnOpCallBack);
    }

	protected IOperand _CreateOperand(IExpElement expElement)
        throws Exception
    {
        int nSubCount = expElement.GetSubCount();
        int nArgsNum = expElement.GetArgsNum();
        // 0 sub-expressions: token (data or constant), 1: unary or grouping, 2: binary
        label0:
        switch(nSubCount)
        {
        default:
            break;

        // A leaf node: the token callback classifies its name, and any type other than data or
        // constant leaves the outer switch and reaches the exception.
        case 0:
            String sOpName = expElement.GetExpName();
            byte btType = m_oITokenTypeCallBack.getTokenType(sOpName);
            switch(btType)
            {
            default:
                break label0;

            case Constans.exptokenData:
                PVariant varData = m_oITokenTypeCallBack.ParseData(sOpName);
                return (new DataOperand()).Init(varData, m_oIDataCallBack);

            case Constans.exptokenConstant:
                PVariant varConst = m_oITokenTypeCallBack.ParseConstant(sOpName);
                return (new ConstantOperand()).Init(varConst);
            }

        case 1:
            if(nArgsNum == 1)
                return CreateUnaryOperand(expElement);
            // One child with zero arguments marks a grouping node, which is unwrapped by building
            // its single child directly.
            if(nArgsNum == 0)
            {
                IExpElement expOp = expElement.GetSubExp(0);
                return _CreateOperand(expOp);
            } else
            {
                break;
            }

        case 2:
            if(nArgsNum == 2)
                return CreateBinaryOperand(expElement);
            break;
        }
        // Reached for a child count above 2, or for a child count whose argument number does not
        // match, such as two children with one argument.
        throw new Exception();
    }
}
