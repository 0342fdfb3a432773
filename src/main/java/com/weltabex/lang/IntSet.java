/*
 * Keeps distinct ints in ascending order inside a Vector of Integer. addElement is the only
 * insertion path and places each value by binary search, and indexOf relies on that order to find
 * values in logarithmic steps. Duplicates are dropped silently.
 */
package com.weltabex.lang;

import java.util.Vector;

public class IntSet {

	private Vector vData = new Vector();

	public void addElement(int iNew) {
		int iMax = vData.size() - 1;
		int iMin, iCur, valMax, valMin, valCur;

		if (iMax + 1 == 0) {
			vData.addElement(new Integer(iNew));
			return;
		}

		valMax = ( (Integer) (vData.elementAt(iMax))).intValue();
		// Values at or past the current maximum are appended without a search, and an equal value
		// returns with no change.
		if (iNew >= valMax) {
			if (iNew != valMax)
				vData.addElement(new Integer(iNew));
			return;
		}

		iMin = 0;
		valMin = ( (Integer) (vData.elementAt(iMin))).intValue();
		// Values at or below the minimum are prepended the same way.
		if (iNew <= valMin) {
			if (iNew != valMin)
				vData.insertElementAt(new Integer(iNew), 0);
			return;
		}

		iCur = iMin + (iMax - iMin) / 2;
		valCur = ( (Integer) (vData.elementAt(iCur))).intValue();

		// The loop keeps valMin < iNew < valMax at iMin and iMax until the two indices are
		// adjacent. Adding 7 to [1,5,9]: iCur is 1, 7 > 5 moves iMin to 1, the gap closes, and 7
		// is inserted at iMax 2.
		while (iMax - iMin > 1) {
			if (iNew == valCur)
				return;
			if (iNew > valCur) {
				iMin = iCur;
				valMin = valCur;
			}
			if (iNew < valCur) {
				iMax = iCur;
				valMax = valCur;
			}
			iCur = iMin + (iMax - iMin) / 2;
			valCur = ( (Integer) (vData.elementAt(iCur))).intValue();
		}
		vData.insertElementAt(new Integer(iNew), iMax);
	}

	public int elementAt(int i) {
		return ( (Integer) vData.elementAt(i)).intValue();
	}

	public void removeAllElements() {
		vData.removeAllElements();
	}

	public void removeElementAt(int i) {
		vData.removeElementAt(i);
	}

	public int size() {
		return vData.size();
	}

	public int indexOf(int val) {
		return indexOf(val, 0);
	}

	public int indexOf(int val, int pos) {
		int iMax = vData.size() - 1;
		int iMin, iCur, valMax, valMin, valCur;

		if (iMax + 1 == 0 ) return -1;

		valMax = ( (Integer) (vData.elementAt(iMax))).intValue();
		if (val == valMax) return iMax;
		if (val > valMax) return -1;

		// pos replaces 0 as the lower search bound, so values stored before pos are not found.
		iMin = pos;
		valMin = ( (Integer) (vData.elementAt(iMin))).intValue();
		if (val == valMin) return iMin;
		if (val < valMin) return -1;


		iCur = iMin + (iMax - iMin) / 2;
		valCur = ( (Integer) (vData.elementAt(iCur))).intValue();

		while (iMax - iMin > 1) {
			if (val == valCur) return iCur;
			if (val > valCur) {
				iMin = iCur;
				valMin = valCur;
			}
			if (val < valCur) {
				iMax = iCur;
				valMax = valCur;
			}
			iCur = iMin + (iMax - iMin) / 2;
			valCur = ( (Integer) (vData.elementAt(iCur))).intValue();
		}
		// Reached when the search closes to adjacent indices without a match, meaning val lies
		// between two stored values.
		return -1;
	}
}
