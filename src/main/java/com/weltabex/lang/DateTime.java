/*
 * Wraps a default-zone Calendar as a date-time that converts to and from the text form "YYYY/MM/DD
 * HH:MM:SS". toString writes that form and FromString reads it back. Each constructor and Clear
 * start from millisecond 0, and the parsing constructors fall back to that value when the text
 * cannot be read. getTime, the Add methods and the comparisons all read and change the same cDate
 * instance.
 */
package com.weltabex.lang;

import java.util.Calendar;
import java.util.Date;

public class DateTime {

	public long getTime() {
		return cDate.getTime().getTime();
	}

	public void setTime(long ml) {
		cDate.setTime(new Date(ml));
	}

	public void setTime(DateTime _date) {
		setTime(_date.getTime());
	}

	// Compatible Constructors
	public DateTime() {
		// Field initializers run before this body, so cDate already exists here even though it is
		// declared further down.
		Clear();
	}

	public DateTime(byte[] bBuff) {
		// Any parse error, such as an empty array or a part that is not a number, leaves the value
		// cleared instead of passing the exception on.
		try {
			FromString(bBuff);
		} catch (Exception e) {
			Clear();
		}
	}

	public DateTime(String sVal) {
		try {
			FromString(sVal.getBytes());
		} catch (Exception e) {
			Clear();
		}
	}

	// Main Class Implementation
	Calendar cDate = Calendar.getInstance();

	public String toString() {
		// Date
		String TempBuff = Date2String();
		// Space
		TempBuff += ' ';
		// Time
		TempBuff += Time2String();
		return TempBuff;
	}

	public void Clear() {
		setTime(0);
	}

	public void AssignCurrentTime() {
		setTime(System.currentTimeMillis());
	}

	public void FromString(byte[] _szDate) throws Exception {
		if (_szDate.length == 0)
			throw new Exception();
		byte nStep = 0;
		String tmp = "";
		// Clearing first means fields missing from the text, such as the time in a date-only
		// string, keep their epoch values.
		Clear();
		// Digits collect in tmp. The first '/' stores the year, and the second stores the month
		// minus one, because Calendar months start at 0. A space stores the day and resets nStep.
		// The first ':' stores the hour and sets nStep to 3, so the next ':' stores the minute.
		for (byte i = 0; i < _szDate.length; i++) {
			switch (_szDate[i]) {
			case ' ':
				cDate.set(Calendar.DAY_OF_MONTH, Integer.valueOf(tmp).intValue());
				nStep = 0;
				tmp = "";
				break;
			case '/':
				Integer nValue = Integer.valueOf(tmp);
				if (nStep == 0)
					cDate.set(Calendar.YEAR, nValue.intValue());
				else
					cDate.set(Calendar.MONTH, nValue.intValue() - 1);
				nStep++;
				tmp = "";
				break;
			case ':':
				nValue = Integer.valueOf(tmp);
				if (nStep == 0)
					cDate.set(Calendar.HOUR_OF_DAY, nValue.intValue());
				else
					cDate.set(Calendar.MINUTE, nValue.intValue());
				nStep = 3;
				tmp = "";
				break;
			default:
				tmp += (char) _szDate[i];
				break;
			}
		}
		// the last part irrespective of delimiter
		Integer nValue = Integer.valueOf(tmp);
		// nStep is 3 only after a ':', so the trailing digits are seconds. In a date-only text
		// nStep is 1 after two slashes, so they are the day. Text that ends in a delimiter leaves
		// tmp empty, and Integer.valueOf throws.
		if (nStep == 3)
			cDate.set(Calendar.SECOND, nValue.intValue());
		else
			cDate.set(Calendar.DAY_OF_MONTH, nValue.intValue());
	}

	// YYYY/MM/DD
	public String Date2String() {
		String _sDate = (new Integer(cDate.get(Calendar.YEAR))).toString();
		_sDate += '/';
		// Month and day are zero-padded to two digits, so month index 4 gives "05". The year is
		// written without padding.
		if (cDate.get(Calendar.MONTH) + 1 < 10)
			_sDate += '0';
		_sDate += (new Integer(cDate.get(Calendar.MONTH) + 1)).toString();
		_sDate += '/';
		if (cDate.get(Calendar.DAY_OF_MONTH) < 10)
			_sDate += '0';
		_sDate += (new Integer(cDate.get(Calendar.DAY_OF_MONTH))).toString();
		return _sDate;
	}

	// HH:MM:SS
	public String Time2String() {
		String _sTime = "";
		// Each field is padded to two digits, so the result always has the fixed width HH:MM:SS.
		if (cDate.get(Calendar.HOUR_OF_DAY) < 10)
			_sTime += '0';
		_sTime += (new Integer(cDate.get(Calendar.HOUR_OF_DAY))).toString();
		_sTime += ':';
		if (cDate.get(Calendar.MINUTE) < 10)
			_sTime += '0';
		_sTime += (new Integer(cDate.get(Calendar.MINUTE))).toString();
		_sTime += ':';
		if (cDate.get(Calendar.SECOND) < 10)
			_sTime += '0';
		_sTime += (new Integer(cDate.get(Calendar.SECOND))).toString();
		return _sTime;
	}

	public long DiffToSeconds(DateTime _dateDiff) {
		// The difference is taken between the two millisecond values from getTime, in either
		// order.
		return Math.abs(getTime() - _dateDiff.getTime());
	}

	void AddSeconds(int _nValue) {
		// Calendars from getInstance are lenient, so a sum beyond 59 rolls over into minutes and
		// hours when the fields are next computed.
		cDate.set(Calendar.SECOND, cDate.get(Calendar.SECOND) + _nValue);
	}

	void AddMonths(int _nValue) {
		cDate.set(Calendar.MONTH, cDate.get(Calendar.MONTH) + _nValue);
	}

	void AddYears(int _nValue) {
		cDate.set(Calendar.YEAR, cDate.get(Calendar.YEAR) + _nValue);
	}

	public boolean less(DateTime _dateCompare) {
		return (cDate.before(_dateCompare.cDate));
	}

	public boolean more(DateTime _dateCompare) {
		return (cDate.after(_dateCompare.cDate));
	}

	public boolean lessEqual(DateTime _dateCompare) {
		// Calendar.equals also compares calendar settings such as the time zone, not only the
		// instant.
		return (cDate.before(_dateCompare.cDate) || cDate.equals(_dateCompare.cDate));
	}

	public boolean moreEqual(DateTime _dateCompare) {
		return (cDate.after(_dateCompare.cDate) || cDate.equals(_dateCompare.cDate));
	}
}
