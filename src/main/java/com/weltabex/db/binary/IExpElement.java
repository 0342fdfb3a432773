/*
 * Read-only view of an expression tree node as ExpParser returns it.
 */
package com.weltabex.db.binary;

public interface IExpElement {
	public String GetExpName();
	public byte GetOpCode();
	public int GetArgsNum();
	public int GetSubCount();
	public IExpElement GetSubExp(int nIndex);
	public boolean isValid();
	public boolean isFunction();
}
