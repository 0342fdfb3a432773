/*
 * Callback that returns the result of binary operation op applied to two values.
 */
package com.weltabex.db.binary;

import com.weltabex.lang.PVariant;

public interface IBiOpCallBack {
	public PVariant getBiOpRes(byte op, PVariant op1, PVariant op2);
}
