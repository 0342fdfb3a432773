/*
 * Stores ints in a growable Vector by boxing each one into an Integer and unboxing it on reads, so
 * each method maps directly onto a Vector call.
 */
package com.weltabex.lang;

import java.util.Vector;

public class IntVector {

	private Vector vData = new Vector();

	public void addElement(int i) {
		vData.addElement(new Integer(i));
	}

	public int elementAt(int i) {
		return ( (Integer) vData.elementAt(i)).intValue();
	}

	public void setElementAt(int i, int n) {
		vData.setElementAt(new Integer(i), n);
	}

	public void removeElementAt(int i) {
		vData.removeElementAt(i);
	}

	public int size() {
		return vData.size();
	}

	public void removeAllElements() {
		vData.removeAllElements();
	}

	public int lastElement() {
		return ( (Integer) vData.lastElement()).intValue();
	}
}
