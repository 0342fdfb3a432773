/*
 * Turns expression tree nodes into operands and receives the callbacks that evaluate unary,
 * binary, array and data operations and classify token types.
 */
package com.weltabex.db.binary;

public interface IQueryPrototype {
	public IOperand CreateOperand(IExpElement p) throws Exception;
	public boolean SetUnOpCallBack(IUnOpCallBack pIUnOpCallBack);
	public boolean SetBiArrayOpCallBack(IBiArrayOpCallBack pIBiArrayOpCallBack);
	public boolean SetBiOpCallBack(IBiOpCallBack pIBiOpCallBack);
	public boolean SetTokenTypeCallBack(ITokenTypeCallBack pITokenTypeCallBack);
	public boolean SetDataCallBack(IDataCallBack pIDataCallBack);
}
