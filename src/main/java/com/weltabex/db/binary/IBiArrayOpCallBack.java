/*
 * Callback that applies a binary operation to one value and a Vector of values.
 */
package com.weltabex.db.binary;

import com.weltabex.lang.PVariant;

import java.util.Vector;

public interface IBiArrayOpCallBack {
	public PVariant getBiOpRes(byte op, PVariant op1, Vector op2);
}
