/*
 * Source of a value inside an expression, which can report whether it is constant.
 */
package com.weltabex.db.binary;

import com.weltabex.lang.PVariant;

public interface IOperand {
	public PVariant getVar() throws Exception;
	public boolean IsConstant();
}
