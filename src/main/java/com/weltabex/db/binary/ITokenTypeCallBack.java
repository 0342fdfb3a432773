/*
 * Classifies a query token by a type byte and parses data or constant tokens into values.
 */
package com.weltabex.db.binary;

import com.weltabex.lang.PVariant;

public interface ITokenTypeCallBack
{
	byte getTokenType(String sToken);
	PVariant ParseConstant(String sConst) throws Exception;
	PVariant ParseData(String sData) throws Exception;
}
