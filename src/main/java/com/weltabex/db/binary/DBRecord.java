/*
 * Holds one row as a Vector of PVariant values, one per column, tied to its owning table. A column
 * name is turned into an index by the table, and each write goes through the table's SetValue with
 * the stored variant as its target. ChangeValueType converts a stored value in place, so other
 * references to that variant see the new type.
 */
package com.weltabex.db.binary;

import com.weltabex.lang.DateTime;
import com.weltabex.lang.PVariant;
import com.weltabex.lang.VoidBlob;

import java.util.Vector;

public class DBRecord
{
	ITable						m_oTable;
	Vector 	m_arVarValues=new Vector();

	public DBRecord()
	{
	}

	public PVariant GetValue(int i_nColumn)throws Exception
	{
		if (m_oTable == null || i_nColumn >= m_arVarValues.size())
			throw new Exception("Out colomn number!");
		
		return (PVariant)m_arVarValues.elementAt(i_nColumn);
	}

	public PVariant GetValueEx(String sColumn)
		throws Exception
	{
		int columnId = m_oTable.GetColumnIDByName(sColumn);
	
		return GetValue(columnId);
	}
	/**
	 * Returns false instead of throwing for a record with no table or a column past the end;
	 * otherwise it returns the result of the table's SetValue into the stored variant.
	 */
	public boolean SetValue(int i_nColumn, PVariant o_rvValue)
	{
		if (m_oTable == null || i_nColumn >= m_arVarValues.size())
			return false;
		return m_oTable.SetValue(i_nColumn, o_rvValue, (PVariant)m_arVarValues.elementAt(i_nColumn));
	}

	public boolean SetValueEx(String sColumn, PVariant o_rvValue)
		throws Exception
	{
		int nIndex = m_oTable.GetColumnIDByName(sColumn);
		return SetValue(nIndex, o_rvValue);
	}

	/**
	 * An empty variant is added first so that the table can fill it from the given value; AddField
	 * uses this for each existing record.
	 */
	public boolean AppendValue(PVariant ro_vValue)
	{
		m_arVarValues.addElement(new PVariant());
		int n = m_arVarValues.size() - 1;
		return m_oTable.SetValue(n, ro_vValue, (PVariant)m_arVarValues.elementAt(n));
	}

	/**
	 * An index equal to the value count is refused, so appending has to go through AppendValue.
	 * The given variant itself becomes the stored element and is passed to the table's SetValue as
	 * both source and target.
	 */
	public boolean InsertValue(int i_nColumn, PVariant ro_vValue)
	{
		if (i_nColumn >= m_arVarValues.size())
			return false;
		m_arVarValues.insertElementAt(ro_vValue, i_nColumn);
		return m_oTable.SetValue(i_nColumn, ro_vValue,
			(PVariant)m_arVarValues.elementAt(i_nColumn));
	}

	public boolean DeleteValue(int i_nColumn)
	{
		if (i_nColumn >= m_arVarValues.size())
			return false;
		m_arVarValues.removeElementAt(i_nColumn);
		return true;
	}

	/**
	 * To numeric, a bool gives 1 or 0, a string is parsed ("42" gives 42, "abc" gives 0), and a
	 * blob or date gives 0. To string uses the old value's toString, and to blob gives an empty
	 * VoidBlob. To date, a string is parsed by DateTime, while numeric and blob give a new
	 * DateTime. To bool always gives false. Unlisted old types leave a fresh PVariant, and an
	 * unknown target type returns false with no change.
	 */
	public boolean ChangeValueType(int i_nColumn, byte i_bNewType)
	{
		if (i_nColumn >= m_arVarValues.size())
			return false;

		PVariant vtOldValue = (PVariant)m_arVarValues.elementAt(i_nColumn);
		byte beOldType = vtOldValue.getIType();
		if (beOldType == i_bNewType)
			return true;

		PVariant vtNewValue = new PVariant();
	
		switch (i_bNewType)
		{
			case Constans.dbtypeSignedNumeric:
			case Constans.dbtypeUnsignedNumeric:
				switch (beOldType)
				{
					case Constans.dbtypeSignedNumeric:
					case Constans.dbtypeUnsignedNumeric:
						vtNewValue.Set(vtOldValue);
						break;
					case Constans.dbtypeBool:
						vtNewValue.Set(new Integer(vtOldValue.getBool() ? 1 : 0));
						break;
					case Constans.dbtypeString:
						try { vtNewValue.Set(Integer.valueOf(vtOldValue.getString())); }
						catch (NumberFormatException e) { vtNewValue.Set(new Integer(0)); }
						break;
					case Constans.dbtypeVoidBlob:
						vtNewValue.Set(new Integer(0));
						break;
					case Constans.dbtypeDateTime:
						vtNewValue.Set(new Integer(0));
						break;
				}
				break;

			case Constans.dbtypeString:
				vtNewValue.Set(m_arVarValues.elementAt(i_nColumn).toString());
				break;
			case Constans.dbtypeVoidBlob:
				vtNewValue.Set(new VoidBlob());
				break;
			case Constans.dbtypeDateTime:
				switch (beOldType)
				{
					case Constans.dbtypeSignedNumeric:
					case Constans.dbtypeUnsignedNumeric:
						vtNewValue.Set(new DateTime());
						break;
					case Constans.dbtypeString:
						vtNewValue.Set(new DateTime(m_arVarValues.elementAt(i_nColumn).toString()));
						break;
					case Constans.dbtypeVoidBlob:
						vtNewValue.Set(new DateTime());
						break;
				}
				break;

			case Constans.dbtypeBool:
				vtNewValue.Set(new Boolean(false));
				break;

			default:
				return false;
		}
		((PVariant)m_arVarValues.elementAt(i_nColumn)).Set(vtNewValue);
		return true;
	}

	/**
	 * Copies as many columns as this record has. The source must have at least that many or
	 * GetValue throws, and a failed SetValue stops the copy with the earlier columns already
	 * overwritten.
	 */
	public boolean CopyFrom(DBRecord i_pRecord)
		throws Exception
	{
		if (i_pRecord==null)
			return false;
	
		for (int i=0; i<m_arVarValues.size(); i++)
		{
			if (!SetValue(i, i_pRecord.GetValue(i)))
				return false;
		}
		return true;
	}
}
