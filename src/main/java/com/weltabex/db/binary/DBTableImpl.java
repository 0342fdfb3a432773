/*
 * Abstract base for a binary table that keeps column definitions and a record count, and supplies
 * subclasses with serialization and query evaluation. The table header is the name plus one entry
 * per field, and each record is one fixed-width slot per field. String, blob and date-time slots
 * hold an offset that the abstract AddBlobData and GetBlobData resolve, with -1 meaning no value.
 * A query string becomes an operand tree through ExpParser and QueryPrototype, with this table
 * registered as every callback. FindByQuery then walks m_nSearchRow over the rows so that
 * getDataValue reads each row in turn. Subclasses supply record storage, blob storage and row
 * access.
 */
package com.weltabex.db.binary;

import com.weltabex.lang.DateTime;
import com.weltabex.lang.IntSet;
import com.weltabex.lang.IntVector;
import com.weltabex.lang.PVariant;
import com.weltabex.lang.VoidBlob;

import java.util.Vector;

import lordetix.BinaryStream;

/**
 * The table implements all five query callback interfaces, so one object gives column values,
 * classifies tokens and evaluates operators while a query is evaluated.
 */
public abstract class DBTableImpl implements IBiOpCallBack, IBiArrayOpCallBack, 
IUnOpCallBack, ITokenTypeCallBack, IDataCallBack, ITable
{
	public DBTableImpl()
	{
		super();

		m_nRecords = 0;
		m_nSearchRow = 0;

		m_arBlob = new byte[0];
		m_arrFieldsOffset = new Vector();
		m_arrFieldSize = new Vector();
		m_arFields = new Vector();
		m_aroRecords = new Vector();
	}

	// interface ITable
	public abstract DBRecord GetRecord(int i_nRow) throws Exception;
	public abstract void Load(BinaryStream i_pIBinaryStream) throws Exception;
	public abstract void Save(BinaryStream i_pIBinaryStream) throws Exception;

	/**
	 * Checks the value's type against the column's declared type and copies it into o_vInternal
	 * when they match. Both numeric column kinds accept only signed-numeric variants. String, blob
	 * and date-time columns also accept an empty variant. On a mismatch or an unknown column type
	 * it returns false and o_vInternal is left unchanged.
	 */
	public boolean SetValue(int i_nColumn, PVariant i_rvValue, PVariant o_vInternal)
	{
		DBFieldInfo fieldInfo = (DBFieldInfo) m_arFields.elementAt(i_nColumn);
		switch (fieldInfo.type){
			case Constans.dbtypeSignedNumeric:
			case Constans.dbtypeUnsignedNumeric:
				if (i_rvValue.getIType() != Constans.dbtypeSignedNumeric)
					return false;
				o_vInternal.Set(i_rvValue);
				return true;
			case Constans.dbtypeString:
				if (i_rvValue.getIType() != Constans.dbtypeString && i_rvValue.getIType() != Constans.dbtypeEmpty)
					return false;
				// A zero-length string is stored as a cleared variant, not as an empty string.
				if (i_rvValue.toString().length() == 0) o_vInternal.Clear();
				else o_vInternal.Set(i_rvValue);
				return true;
			case Constans.dbtypeVoidBlob:
				if (i_rvValue.getIType() != Constans.dbtypeVoidBlob && i_rvValue.getIType() != Constans.dbtypeEmpty)
					return false;
				// isEmpty is tested first, so getBlob is never reached for an empty variant; an
				// empty or zero-size blob clears the output.
				if (i_rvValue.isEmpty() || i_rvValue.getBlob().size() == 0) o_vInternal.Clear();
				else o_vInternal.Set(i_rvValue);
				return true;
			case Constans.dbtypeDateTime:
				if (i_rvValue.getIType() != Constans.dbtypeDateTime && i_rvValue.getIType() != Constans.dbtypeEmpty)
					return false;
				o_vInternal.Set(i_rvValue);
				return true;
			default:
				return false;
		}
	}

	/**
	 * Linear, case-sensitive search, so with duplicate names the lowest index wins. An unknown
	 * name throws, and getTokenType relies on that throw to tell columns from constants.
	 */
	public int GetColumnIDByName(String i_sColName) throws Exception
	{
		for (int i = 0; i < m_arFields.size(); i++)
		{
			if (((DBFieldInfo) m_arFields.elementAt(i)).m_sName.equals(i_sColName))
				return i;
		}

		throw new Exception("No column with given name!");
	}

	public abstract DBRecord GetNewRecord() throws Exception;
	public abstract boolean AddRecord(DBRecord i_pRecord);
	public abstract boolean InsertRecord(int i_nRow, DBRecord i_pRecord);
	public abstract boolean DeleteRecord(int i_nRow);
	public abstract boolean DeleteRecords(Vector i_arRows);
	public abstract void DeleteAllRecords();
	public abstract boolean AddField(DBFieldInfo i_pField);
	public abstract boolean InsertField(int i_nIndex, DBFieldInfo i_pField);
	public abstract boolean DeleteField(int i_nIndex);
	public abstract boolean ChangeFieldType(int i_nIndex, DBFieldInfo i_pField);

	/**
	 * Scans rows 0 to m_nRecords-1 and appends each row whose value equals the searched value's
	 * m_this. Passing a non-null sRez adds the matches to an existing set.
	 */
	public IntSet FindInColumn(int i_nColumn, PVariant i_rvValue, IntSet sRez) throws Exception
	{
		if (sRez == null)
			sRez = new IntSet();

		for (int i = 0; i < m_nRecords; ++i)
		{
			PVariant vVar = GetValueAtRow(i, i_nColumn);
			if (vVar.equals(i_rvValue.m_this)) sRez.addElement(i);
		}

		return sRez;
	}

	/**
	 * Only the rows listed in i_arLimitIds are tested, and each element must be an Integer row
	 * index. Matches are added in the order of that list.
	 */
	public IntSet FindInColumnLimited(int i_nColumn, PVariant i_rvValue, 
		Vector i_arLimitIds, IntSet sRez)	throws Exception
	{
		if (sRez == null)
			sRez = new IntSet();

		for (int i = 0; i < i_arLimitIds.size(); ++i)
		{
			PVariant vVar = GetValueAtRow(((Integer)i_arLimitIds.elementAt(i)).intValue(), i_nColumn);
			if (vVar.equals(i_rvValue.m_this))
				sRez.addElement((Integer)i_arLimitIds.elementAt(i));
		}

		return sRez;
	}

	public IntSet FindInColumnEx(String i_sName, PVariant i_rvValue, IntSet sRez) throws Exception
	{
		int nIndex = GetColumnIDByName(i_sName);
		return FindInColumn(nIndex, i_rvValue, sRez);
	}
	
	public IntSet FindInColumnLimitedEx(String i_sName, PVariant Value, 
		Vector i_arLimitIds, IntSet sRez) throws Exception
	{
		int nIndex = GetColumnIDByName(i_sName);
		return FindInColumnLimited(nIndex, Value, i_arLimitIds, sRez);
	}

	/**
	 * The tree is built once and reused for every row. Data operands fetch values through
	 * getDataValue, which reads m_nSearchRow, so the counter must hold the current row before each
	 * getVar call. The result lists matching row indices in ascending order.
	 */
	public IntVector FindByQuery(String i_szQuery) throws Exception
	{
		// create query tree
		IntVector o_ranIds = new IntVector();
		IOperand oQueryResult = ParseQuery(i_szQuery);
	
		// evaluate for each row
		m_nSearchRow = 0;
		
		while (true)
		{
			if (m_nSearchRow >= m_nRecords) break;
	
			if (oQueryResult.getVar().getBool())
				o_ranIds.addElement(m_nSearchRow);
			
			m_nSearchRow++;
		}

		return o_ranIds;
	}
	
	public abstract PVariant GetValueAtRow(int i_nRow, int i_nColumn) throws Exception;

	public PVariant GetValueAtRowEx(int i_nRow, String i_sName) throws Exception
	{
		int nIndex = GetColumnIDByName(i_sName);
		return GetValueAtRow(i_nRow, nIndex);
	}

	public abstract boolean SetValueAtRow(int i_nRow, int i_nColumn, PVariant i_rvValue);

	public boolean SetValueAtRowEx(int i_nRow, String i_ssName, PVariant o_rvar) throws Exception
	{
		int nIndex = GetColumnIDByName(i_ssName);
		return SetValueAtRow(i_nRow, nIndex, o_rvar);
	}
	
	public String GetName()
	{
		return m_sName;
	}

	public void SetName(String i_sName)
	{
		m_sName = i_sName;
	}
	public int GetFieldCount()
	{
		return m_arFields.size();
	}
	/**
	 * An index at or past the field count returns null instead of throwing.
	 */
	public DBFieldInfo GetField(int i_nIndex)
	{
		if (i_nIndex >= m_arFields.size())
			return null;
		else
			return (DBFieldInfo) m_arFields.elementAt(i_nIndex);
	}

	public int GetRecordsCount()
	{
		return m_nRecords;
	}

	/**
	 * Sets the default value for a column type: 0 for numerics, "" for strings, an empty blob, or
	 * the current time for date-time. An unknown type leaves vtNewValue untouched.
	 */
	public void InitializeVariant(byte type, PVariant vtNewValue)
	{
		switch (type)
		{
			case Constans.dbtypeSignedNumeric:
			case Constans.dbtypeUnsignedNumeric:
				vtNewValue.Set(new Integer(0));
				break;
			case Constans.dbtypeString:
				vtNewValue.Set("");
				break;
			case Constans.dbtypeVoidBlob:
				vtNewValue.Set(new VoidBlob(new byte[0]));
				break;
			case Constans.dbtypeDateTime:
				DateTime dt = new DateTime();
				dt.AssignCurrentTime();
				vtNewValue.Set(dt);
				break;
			default:
				break;
		}
	}

	/**
	 * Reads a 4-byte name length, the name bytes, a 4-byte field count and then that many field
	 * entries in the LoadFieldInfo layout. A zero name length keeps the current name. Fields are
	 * appended to m_arFields, so loading into a table that already has fields keeps the old ones
	 * ahead of the new ones.
	 */
	public void LoadInfo(BinaryStream i_pIBinaryStream) throws Exception
	{
		if (i_pIBinaryStream == null)
			throw new Exception("Out stream!");

		if (m_arFields == null) return;	
		// table name
		int nLen = i_pIBinaryStream.ReadDWORD(4);
		if(nLen > 0)
		{
			byte[] arrTemp = new byte[nLen];
			i_pIBinaryStream.Read(arrTemp);
			m_sName = new String(arrTemp);
		}
		// fields count
		int nSize = i_pIBinaryStream.ReadDWORD(4);
		
		for(int i = 0; i < nSize; i++)
		{
			DBFieldInfo io_rfi = new DBFieldInfo();
			LoadFieldInfo(io_rfi, i_pIBinaryStream);
			m_arFields.addElement(io_rfi);
		}

		// Recomputes the per-field offsets and sizes, and stores the total record width for the
		// freshly loaded fields.
		m_nRecordSize = CalculateRecordBufferSize();
	}

	/**
	 * Writes the same layout LoadInfo reads: name length, name, field count and then each field.
	 */
	public void SaveInfo(BinaryStream i_pIBinaryStream) throws Exception
	{
		if (i_pIBinaryStream == null)
			throw new Exception("Out stream!");

		//// table name
		byte[] arName = m_sName.getBytes();
		i_pIBinaryStream.Write(arName.length, 4);
		i_pIBinaryStream.Write(arName);
		//// fields count
		int i_nSize = m_arFields.size();
		i_pIBinaryStream.Write(i_nSize, 4);
		for (int i = 0; i < i_nSize; ++i)
		{
			SaveFieldInfo((DBFieldInfo) m_arFields.elementAt(i), i_pIBinaryStream);
		}
	}

	/**
	 * Reads one record as one value per field, in field order. Each slot is (nSize + 7) / 8 bytes
	 * wide, so a 12-bit field uses 2 bytes. Numeric slots are decoded as integers, and the other
	 * types treat the slot as a blob offset.
	 */
	public Vector LoadRecord(BinaryStream i_pIBinaryStream) throws Exception
	{
		Vector i_arValues;
		if (i_pIBinaryStream == null)
			throw new Exception("Out stream!!!");

		i_arValues = new Vector();

		for (int i = 0; i < m_arFields.size(); ++i)
		{
			DBFieldInfo tempInfo = (DBFieldInfo) m_arFields.elementAt(i);

			int nSize = (tempInfo.nSize + 7) / 8;

			int nValue = i_pIBinaryStream.ReadDWORD(nSize);

			PVariant tempVariant = new PVariant();

			switch (tempInfo.type)
			{
				case Constans.dbtypeSignedNumeric:
				case Constans.dbtypeUnsignedNumeric:
					tempVariant = TrackSign(tempInfo.type, tempInfo.nSize, nValue);
					break;
				case Constans.dbtypeString:
					tempVariant = TrackString(nValue);
					break;
				case Constans.dbtypeVoidBlob:
					tempVariant = TrackBlob(nValue);
					break;
				case Constans.dbtypeDateTime:
					tempVariant = TrackDateTime(nValue);
					break;
				default:
					break;
			}

			// An unknown field type still consumes its slot and adds an empty variant, which keeps
			// the stream and the column index aligned.
			i_arValues.addElement(tempVariant);
		}
		return i_arValues;
	}

	/**
	 * Writes one slot per field, using the byte widths from m_arrFieldSize. It returns false
	 * without writing when the value count differs from the field count. The switch follows each
	 * variant's own type, not the column's declared type.
	 */
	public boolean SaveRecord(BinaryStream i_pIBinaryStream, Vector i_arValues) throws Exception
	{
		if (i_pIBinaryStream == null || m_arFields.size() != i_arValues.size())
			return false;

		// Called only to refresh m_arrFieldSize before it is indexed below; the returned total is
		// not needed here.
		CalculateRecordBufferSize();

		for (int i = 0; i < m_arFields.size(); ++i)
		{
			int nSize = ((Integer) m_arrFieldSize.elementAt(i)).intValue();

			// variant types
			switch (((PVariant) i_arValues.elementAt(i)).getIType())
			{
				case Constans.dbtypeEmpty:
				{
					// An empty value becomes 0 in numeric columns and -1 in offset-based columns,
					// the marker that TrackString, TrackBlob and TrackDateTime read as "no value".
					int uValue = ((DBFieldInfo)m_arFields.elementAt(i)).type;
					if(uValue != Constans.dbtypeString && uValue != Constans.dbtypeVoidBlob && 
							uValue != Constans.dbtypeDateTime)
						uValue = 0;
					else
						uValue = -1;
					i_pIBinaryStream.Write(uValue, nSize);
				}
				break;
				case Constans.dbtypeSignedNumeric:
				case Constans.dbtypeUnsignedNumeric:
				{
					int iValue = ((PVariant)i_arValues.elementAt(i)).getInteger();
					i_pIBinaryStream.Write(iValue, nSize);
				}
				break;
				case Constans.dbtypeString:
				{
					if(((PVariant)i_arValues.elementAt(i)).getString().length() > 0)
					{
						// The string is stored as UTF-8 bytes in blob data, and TrackString
						// decodes it with the same charset.
						int nOffset = AddBlobData(((PVariant)i_arValues.elementAt(i)).getString().getBytes("UTF-8"));
						i_pIBinaryStream.Write(nOffset, nSize);
					}
					else
					{
						int uValue = -1;
						i_pIBinaryStream.Write(uValue, nSize);
					}
				}
				break;
				case Constans.dbtypeVoidBlob:
				{
					if(((PVariant)i_arValues.elementAt(i)).getBlob().size() > 0)
					{
						int nOffset = AddBlobData(((PVariant)i_arValues.elementAt(i)).getBlob().getBytes());
						i_pIBinaryStream.Write(nOffset, nSize);
					}
					else
					{
						int uValue = -1;
						i_pIBinaryStream.Write(uValue, nSize);
					}
				}
				break;
				case Constans.dbtypeDateTime:
				{
					// The date-time is stored as the bytes of its text form, and TrackDateTime
					// rebuilds it from those bytes.
					String sTemp = ((PVariant)i_arValues.elementAt(i)).getDateTime().toString();
					if(sTemp.length() > 0)
					{
						int nOffset = AddBlobData(sTemp.getBytes());
						i_pIBinaryStream.Write(nOffset, nSize);
					}
					else
					{
						int uValue = -1;
						i_pIBinaryStream.Write(uValue, nSize);
					}
				}
				break;
				default:
					break;
			}
		}
		return true;
	}

	/**
	 * Field entry layout: 1 byte type, 4 bytes size in bits, a 4-byte name length, then the name
	 * bytes. A zero length keeps the field's current name.
	 */
	public void LoadFieldInfo(DBFieldInfo io_rfi, BinaryStream i_pIBinaryStream) throws Exception
	{

		if (i_pIBinaryStream == null)
			throw new Exception();
		
		// colType
		io_rfi.type = (byte)i_pIBinaryStream.ReadDWORD(1);
		// colSize
		io_rfi.nSize = i_pIBinaryStream.ReadDWORD(4);

		int nLen = i_pIBinaryStream.ReadDWORD(4);
		
		if(nLen > 0)
		{
			byte[] bBuff = new byte[nLen];
			i_pIBinaryStream.Read(bBuff);
			io_rfi.m_sName = new String(bBuff);
		}
	}

	public void SaveFieldInfo(DBFieldInfo io_rfi, BinaryStream i_pIBinaryStream) throws Exception
	{
		if (i_pIBinaryStream == null)
			throw new Exception();

		//// colType
		i_pIBinaryStream.Write(io_rfi.type, 1);
		//// colSize
		i_pIBinaryStream.Write(io_rfi.nSize, 4);
		
		// The name length is always written, but the name bytes only when there are any, which
		// matches the zero-length case in LoadFieldInfo.
		byte[] arName = io_rfi.m_sName.getBytes();
		
		i_pIBinaryStream.Write(arName.length, 4);
		
		if (arName.length > 0)
			i_pIBinaryStream.Write(arName);
	}

	/**
	 * Sign-extends a signed value narrower than 32 bits when its top bit is set. For example,
	 * nSize 8 with value 0xF0 has bit 7 set and is ORed with ~0xFF, giving 0xFFFFFFF0, which is
	 * -16. Width 32 is excluded because Java masks the shift count, so 1 << 32 equals 1 and the
	 * mask would turn every such value into -1. Unsigned values are returned unchanged.
	 */
	public PVariant TrackSign(byte i_VarType, int i_nSize, int i_nValue)
	{
		PVariant o_vVar = new PVariant();
		// sign-extend signed values narrower than 32 bits
		if (i_VarType == Constans.dbtypeSignedNumeric && i_nSize != 32 && (i_nValue & (1 << (i_nSize - 1))) != 0)
			i_nValue |= (~((1 << i_nSize) - 1));

		o_vVar.Set(i_nValue);
		return o_vVar;
	}

	public PVariant TrackString(int i_nValue) throws Exception
	{
		PVariant o_vVar = new PVariant();
		// The -1 marker leaves the result as an empty variant; any other value is treated as a
		// blob offset.
		if (i_nValue != -1)
			o_vVar.Set(new String(GetBlobData(i_nValue), "UTF-8"));
		return o_vVar;
	}

	public PVariant TrackBlob(int i_nValue) throws Exception
	{
		PVariant o_vVar = new PVariant();
		if (i_nValue != -1)
			o_vVar.Set(new VoidBlob(GetBlobData(i_nValue)));

		return o_vVar;
	}

	public PVariant TrackDateTime(int i_nValue) throws Exception
	{
		PVariant o_vVar = new PVariant();
		if (i_nValue != -1)
			o_vVar.Set(new DateTime(GetBlobData(i_nValue)));

		return o_vVar;
	}

	/**
	 * Rebuilds the byte offset and byte width of every field from its bit size and returns the
	 * total. Fields of 8, 12 and 32 bits give offsets 0, 1 and 3, widths 1, 2 and 4, and a total
	 * of 7 bytes.
	 */
	public int CalculateRecordBufferSize()
	{
		m_arrFieldsOffset.removeAllElements();
		m_arrFieldSize.removeAllElements();

		int nSize = 0;

		for (int i = 0; i < m_arFields.size(); ++i)
		{
			m_arrFieldsOffset.addElement(new Integer(nSize));
			int nFieldSize = (((DBFieldInfo) m_arFields.elementAt(i)).nSize + 7) / 8;
			nSize += nFieldSize;
			m_arrFieldSize.addElement(new Integer(nFieldSize));
		}

		return nSize;
	}

	public abstract byte[] GetBlobData(int i_nOffset) throws Exception;
	public abstract int AddBlobData(byte[] i_arData) throws Exception;

	// in case of parsing stuff
	public PVariant ParseData(String sData) throws Exception
	{
		PVariant o_vVar = new PVariant();
		o_vVar.Set(new Integer(GetColumnIDByName(sData)));
		return o_vVar;
	}

	/**
	 * Expects the signed-numeric column index produced by ParseData and reads that column at the
	 * row FindByQuery is currently evaluating.
	 */
	public PVariant getDataValue(PVariant idData) throws Exception
	{
		if (idData.getIType() != Constans.dbtypeSignedNumeric)
			throw new Exception();

		return GetValueAtRow(m_nSearchRow, idData.getInteger());
	}

	/**
	 * A token that matches a column name is data, and everything else is a constant, so a column
	 * name takes precedence over the same literal text.
	 */
	public byte getTokenType(String i_sToken)
	{
		try
		{
			GetColumnIDByName(i_sToken);
		}
		catch (Exception e)
		{
			// not a column name: treat as constant
			return Constans.exptokenConstant;
		}

		return Constans.exptokenData;
	}

	/**
	 * Classifies a constant by its first character. A digit or '-' is parsed with Integer.valueOf,
	 * which throws on non-integers such as "1.5". Text between '#' marks becomes a DateTime. A
	 * leading quote strips the first and last characters, so 'abc' gives abc. Any other text is
	 * kept as is.
	 */
	public PVariant ParseConstant(String sConstant) throws Exception
	{
		PVariant o_var = new PVariant();

		if (sConstant.length() == 0)
			throw new Exception();

		if ((sConstant.charAt(0) >= '0' 
			&& 
			sConstant.charAt(0) <= '9') || 
			sConstant.charAt(0) == '-')
		{
			o_var.Set(Integer.valueOf(sConstant));
		}
		else if (sConstant.charAt(0) == '#'	&& sConstant.charAt(sConstant.length() - 1) == '#')
		{
			DateTime date = new DateTime();
			date.FromString(sConstant.substring(1, sConstant.length() - 1).getBytes());
			o_var.Set(date);
		}
		else if (sConstant.charAt(0) == '"' || sConstant.charAt(0) == '\'')
		{
			o_var.Set(sConstant.substring(1, sConstant.length() - 1));
		}
		else
		{
			o_var.Set(sConstant);
		}
		return o_var;
	}

	public PVariant getUnOpRes(byte opCode, PVariant operand)
	{
		switch (opCode)
		{
			case DBTableImpl.op_NOT:
				// NOT yields true only when the operand equals false; any opcode other than op_NOT
				// yields false.
				return new PVariant(operand.equals(false));
		}

		return new PVariant(false);
	}

	/**
	 * AND and OR test each side for equality with true. The comparison operators delegate to
	 * PVariant's own ordering against the right side's m_this.
	 */
	public PVariant getBiOpRes(byte opCode, PVariant left, PVariant right)
	{
		PVariant result = new PVariant();

		switch (opCode)
		{
			case DBTableImpl.op_AND:
			{
				boolean b = (left.equals(true) && right.equals(true));
				result.Set(b);
				return result;
			}
			case DBTableImpl.op_OR:
			{
				boolean b = (left.equals(true) || right.equals(true));
				result.Set(b);
				return result;
			}
			case DBTableImpl.op_EQ:
			{
				boolean b = left.equals(right.m_this);
				result.Set(b);
				return result;
			}
			case DBTableImpl.op_GRTH:
			{
				boolean b = left.more(right.m_this);
				result.Set(b);
				return result;
			}
			case DBTableImpl.op_LSTH:
			{
				boolean b = left.less(right.m_this);
				result.Set(b);
				return result;
			}
			case DBTableImpl.op_GREQTH:
			{
				boolean b = left.moreEqual(right.m_this);
				result.Set(b);
				return result;
			}
			case DBTableImpl.op_LSEQTH:
			{
				boolean b = left.lessEqual(right.m_this);
				result.Set(b);
				return result;
			}
			case DBTableImpl.op_LIKE:
				// LIKE applies only when both sides are strings; otherwise control falls through
				// to the false result.
				if (left.getIType() != right.getIType() || left.getIType() != Constans.dbtypeString)
					break;

				// Both sides are upper-cased, so LIKE is a case-insensitive substring test:
				// "Hello" LIKE "ELL" is true.
				String sVar1 = left.toString().toUpperCase();
				String sVar2 = right.toString().toUpperCase();

				result.Set(sVar1.indexOf(sVar2) != -1);
				return result;
		}

		result.Set(false);
		return result;
	}

	/**
	 * IN is true as soon as the left value equals any element of the list; an empty list or any
	 * other opcode gives false.
	 */
	public PVariant getBiOpRes(byte opCode, PVariant left, Vector right)
	{
		PVariant result = new PVariant();

		switch (opCode)
		{
			case DBTableImpl.op_IN:
				for (int i = 0; i < right.size(); ++i)
				{
					if (left.equals(right.elementAt(i)))
					{
						result.Set(true);
						return result;
					}
				}
				break;
		}

		result.Set(false);
		return result;
	}

	public IOperand ParseQuery(String i_szQuery) throws Exception
	{
		ExpParser oParser = new ExpParser();
		// Spaces and commas separate tokens. Bracketed, quoted and '#'-delimited text is kept as
		// single tokens, which ParseConstant later interprets.
		oParser.setSkipDelimiters(" ,");
		oParser.addBrackets('(', ')');
		oParser.addQuotes('[', ']');
		oParser.addQuotes('"', '"');
		oParser.addQuotes('\'', '\'');
		oParser.addQuotes('#', '#');

		oParser.addOperation("IN", op_IN, (byte)2, (byte)10, true, false);

		oParser.addOperation("AND", op_AND, (byte)2, (byte)21, false, false);
		oParser.addOperation("OR", op_OR, (byte)2, (byte)22, false, false);

		oParser.addOperation("=", op_EQ, (byte)2, (byte)10, false, true);
		oParser.addOperation(">", op_GRTH, (byte)2, (byte)10, false, true);
		oParser.addOperation("<", op_LSTH, (byte)2, (byte)10, false, true);
		oParser.addOperation(">=", op_GREQTH, (byte)2, (byte)10, false, true);
		oParser.addOperation("<=", op_LSEQTH, (byte)2, (byte)10, false, true);

		oParser.addOperation("NOT", op_NOT, (byte)1, (byte)20, false, false);
		oParser.addOperation("LIKE", op_LIKE, (byte)2, (byte)10, false, false);
		oParser.addOperation("!", op_NOT, (byte)1, (byte)20, false, true);

		IExpElement oRootExp = oParser.ParseSentence(i_szQuery);

		QueryPrototype oQuery = new QueryPrototype();

		// Every callback points back at this table, so the built operand reads row values and
		// evaluates operators through the methods above.
		oQuery.SetBiArrayOpCallBack(this);
		oQuery.SetUnOpCallBack(this);
		oQuery.SetBiOpCallBack(this);
		oQuery.SetTokenTypeCallBack(this);
		oQuery.SetDataCallBack(this);

		return oQuery.CreateOperand(oRootExp);
	}

	public String m_sName = "";
	/**
	 * Byte width of one record, the sum of the per-field widths computed by
	 * CalculateRecordBufferSize.
	 */
	protected int m_nRecordSize;
	protected int m_nRecords;
	/**
	 * Row that getDataValue reads; FindByQuery advances it while evaluating a query.
	 */
	protected int m_nSearchRow;
	/**
	 * Per-field byte offsets and byte widths as Integer objects, rebuilt by each call to
	 * CalculateRecordBufferSize.
	 */
	protected Vector m_arrFieldsOffset;
	protected Vector m_arrFieldSize;
	/**
	 * DBFieldInfo entries in column order; a column ID is an index into this vector.
	 */
	protected Vector m_arFields;
	protected Vector m_aroRecords;
	protected byte[] m_arBlob;
	protected DBRecord m_oDBSearchRecord;

	//operations
	static public final byte op_IN = 1;
	static public final byte op_AND = 2;
	static public final byte op_OR = 3;
	static public final byte op_EQ = 4;
	static public final byte op_GRTH = 5;
	static public final byte op_LSTH = 6;
	static public final byte op_GREQTH = 7;
	static public final byte op_LSEQTH = 8;
	/**
	 * The "NOT" and "!" operators are both registered with this code, so they evaluate the same
	 * way.
	 */
	static public final byte op_NOT = 9;
	static public final byte op_LIKE = 10;
}
