/*
 * Holds one value of any object type and classifies it by the simple name of its runtime class.
 * Integer, Boolean, String, DateTime and VoidBlob are treated specially. Equality and ordering
 * compare Integer and Boolean across each other by truth value, with nonzero counting as true, and
 * compare toString forms for other pairings. A null value means empty. The typed getters cast
 * without checking, so callers consult getIType or getSType first.
 */
package com.weltabex.lang;

public class PVariant {

	public Object m_this; // use java dynamic types

	// Constructors
	public PVariant() {
	}

	public PVariant(int val) {
		m_this = new Integer(val);
	}

	public PVariant(boolean val) {
		m_this = new Boolean(val);
	}

	/**
	 * Copies the reference held by val, so both variants then share the same object.
	 */
	public PVariant(PVariant val) {
		m_this = val.m_this;
	}

	public PVariant(Object val) {
		m_this = val;
	}

	// Assignments
	public void Set(int val) {
		m_this = new Integer(val);
	}

	public void Set(boolean val) {
		m_this = new Boolean(val);
	}

	public void Set(PVariant val) {
		m_this = val.m_this;
	}

	public void Set(Object val) {
		m_this = val;
	}


	// Properties
	public void Clear() {
		m_this = null;
	}

	public boolean isEmpty() {
		return m_this == null;
	}

	public String getSType() {
		if (m_this == null) return "Empty";
		String sTemp = m_this.getClass().getName();
		// Walks to the last dot so only the part after it remains; "java.lang.Integer" gives
		// "Integer".
		int tmp1 = sTemp.indexOf(".");
		int tmp2 = -1;
		while (tmp1 != -1) {
			tmp2 = tmp1 + 1;
			tmp1 = sTemp.indexOf(".", tmp2);
		}
		return sTemp.substring(tmp2);
	}

	public byte getIType() {
		if (m_this == null) return 0;
		String sType = getSType();
		// The first character narrows the candidates before the full name check. The codes are 1
		// Integer, 3 String, 4 VoidBlob, 5 DateTime, 6 Boolean, 0 empty and -1 any other class.
		// Because matching uses the simple name, a same-named class from any package gets the same
		// code.
		switch (sType.charAt(0)) {
			case 'B':
				if (sType.equals("Boolean")) return 6;
				break;
			case 'D':
				if (sType.equals("DateTime")) return 5;
				break;
			case 'I':
				if (sType.equals("Integer")) return 1;
				break;
			case 'S':
				if (sType.equals("String")) return 3;
				break;
			case 'V':
				if (sType.equals("VoidBlob")) return 4;
				break;
		}
		return -1;
	}


	public String toString() {
		if (m_this != null) return m_this.toString();
		return "";
	}

	public String getString() {
		return (String) m_this;
	}

	public Integer getInteger() {
		return (Integer) m_this;
	}

	public int getInt() {
		return ( (Integer) m_this).intValue();
	}

	public Boolean getUInt1() {
		return (Boolean) m_this;
	}

	public boolean getBool() {
		return ( (Boolean) m_this).booleanValue();
	}

	public DateTime getDateTime() {
		return (DateTime) m_this;
	}

	public VoidBlob getBlob() {
		return (VoidBlob) m_this;
	}

	// Methods
	public boolean equals(boolean varSrc) {
		return equals(new Boolean(varSrc));
	}

	public boolean equals(int varSrc) {
		return equals(new Integer(varSrc));
	}

	public boolean equals(Object varSrc) {
		// An empty variant equals nothing, not even another empty variant.
		if (m_this == null) return false;
		String type = getSType();
		String typeSrc = varSrc.getClass().getName();
		int tmp1 = typeSrc.indexOf(".");
		int tmp2 = -1;
		while (tmp1 != -1) {
			tmp2 = tmp1 + 1;
			tmp1 = typeSrc.indexOf(".", tmp2);
		}
		typeSrc = typeSrc.substring(tmp2);
		// A PVariant argument skips both typed branches, so two variants are compared by their
		// toString forms. For example, an Integer 5 and a variant holding 5 both give "5".
		if (typeSrc.equals("PVariant")) typeSrc = "";
		if (type.equals("Integer")) {
			if (typeSrc.equals("Integer")) return ( (Integer) m_this).intValue() == ( (Integer) varSrc).intValue();
			// Mixed Integer and Boolean values match when the integer's nonzero test equals the
			// boolean, so 2 equals true.
			if (typeSrc.equals("Boolean")) return ( ( (Integer) m_this).intValue() != 0) == ( (Boolean) varSrc).booleanValue();
		} else if (type.equals("Boolean")) {
			if (typeSrc.equals("Boolean")) return ( (Boolean) m_this).booleanValue() == ( (Boolean) varSrc).booleanValue();
			if (typeSrc.equals("Integer")) return ( (Boolean) m_this).booleanValue() == (( (Integer) varSrc).intValue() != 0);
		}
		return m_this.toString().equals(varSrc.toString());
	}

	int compare(Object varSrc) {
		// An empty variant ranks below everything, so less is true and more is false for it.
		if (m_this == null) return -1;
		String type = getSType();
		String typeSrc = varSrc.getClass().getName();
		int tmp1 = typeSrc.indexOf(".");
		int tmp2 = -1;
		while (tmp1 != -1) {
			tmp2 = tmp1 + 1;
			tmp1 = typeSrc.indexOf(".", tmp2);
		}
		typeSrc = typeSrc.substring(tmp2);
		if (type.equals("Integer")) {
			if (typeSrc.equals("Integer")) return (( (Integer) m_this).intValue() == ( (Integer) varSrc).intValue() ? 0 : (( (Integer) m_this).intValue() < ( (Integer) varSrc).intValue() ? -1 : 1));
			if (typeSrc.equals("Boolean"))
				return ( ( (Integer) m_this).intValue() != 0) == ( (Boolean) varSrc).booleanValue() ? 0 : ( ( (Boolean) varSrc).booleanValue() ? -1 : 1);
		} else if (type.equals("Boolean")) {
			if (typeSrc.equals("Boolean"))
				return ( (Boolean) m_this).booleanValue() == ( (Boolean) varSrc).booleanValue() ? 0 : ( ( (Boolean) varSrc).booleanValue() ? -1 : 1);
			if (typeSrc.equals("Integer"))
				return ( (Boolean) m_this).booleanValue() == (( (Integer) varSrc).intValue() != 0) ? 0 : (( (Integer) varSrc).intValue() != 0 ? -1 : 1);
		}
		// The text fallback orders lexicographically and can return any int, so "10" ranks below
		// "9".
		return m_this.toString().compareTo(varSrc.toString());
	}


	// Comparison methods
	public boolean less(boolean varSrc) {
		return less(new Boolean(varSrc));
	}

	public boolean less(int varSrc) {
		return less(new Integer(varSrc));
	}

	public boolean less(Object varSrc) {
		return compare(varSrc) < 0;
	}

	public boolean more(boolean varSrc) {
		return more(new Boolean(varSrc));
	}

	public boolean more(int varSrc) {
		return more(new Integer(varSrc));
	}

	public boolean more(Object varSrc) {
		return compare(varSrc) > 0;
	}

	public boolean lessEqual(boolean varSrc) {
		return lessEqual(new Boolean(varSrc));
	}

	public boolean lessEqual(int varSrc) {
		return lessEqual(new Integer(varSrc));
	}

	public boolean lessEqual(Object varSrc) {
		return compare(varSrc) < 0 || compare(varSrc) == 0;
	}

	public boolean moreEqual(boolean varSrc) {
		return moreEqual(new Boolean(varSrc));
	}

	public boolean moreEqual(int varSrc) {
		return moreEqual(new Integer(varSrc));
	}

	public boolean moreEqual(Object varSrc) {
		return compare(varSrc) > 0 || compare(varSrc) == 0;
	}
}
