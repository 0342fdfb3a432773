/*
 * Callback that turns a data key, such as the one DataOperand stores, into its current value.
 */
package com.weltabex.db.binary;

import com.weltabex.lang.PVariant;

public interface IDataCallBack {
	public PVariant getDataValue(PVariant data) throws Exception; 
}
