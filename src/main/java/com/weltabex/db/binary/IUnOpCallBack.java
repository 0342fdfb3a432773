/*
 * Computes the result of applying a unary operator code to one value.
 */
package com.weltabex.db.binary;

import com.weltabex.lang.PVariant;

public interface IUnOpCallBack
{
	PVariant getUnOpRes(byte nOp, PVariant op);
}
