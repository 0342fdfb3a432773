/*
 * Declares the operations of a binary table: editing records and fields, searching columns,
 * reading and writing values by row, loading and saving records and field info on a BinaryStream,
 * storing blobs, and parsing and evaluating queries. Several methods share the signatures of the
 * query callbacks that QueryPrototype uses: getTokenType, ParseConstant and ParseData match
 * ITokenTypeCallBack, and getUnOpRes matches IUnOpCallBack.
 */
package com.weltabex.db.binary;

import com.weltabex.lang.IntSet;
import com.weltabex.lang.IntVector;
import com.weltabex.lang.PVariant;

import java.util.Vector;

import lordetix.BinaryStream;

public interface ITable extends IRecordset
{
	/**
	 * Operator codes numbered 1 through 10, each a distinct byte; getUnOpRes and getBiOpRes take
	 * their operator as a byte of this type.
	 */
	final byte op_IN = 1;
	final byte op_AND = 2;
	final byte op_OR = 3;
	final byte op_EQ = 4;
	final byte op_GRTH = 5;
	final byte op_LSTH = 6;
	final byte op_GREQTH = 7;
	final byte op_LSEQTH = 8;
	final byte op_NOT = 9;
	final byte op_LIKE = 10;

	DBRecord GetNewRecord() throws Exception;
	boolean AddRecord(DBRecord rec);
	boolean InsertRecord(int row, DBRecord rec);
	boolean DeleteRecord(int row);
	boolean DeleteRecords(Vector vRows);
	void DeleteAllRecords();
	String GetName();
	void SetName(String sName);
	boolean AddField(DBFieldInfo field);
	boolean InsertField(int nIndex, DBFieldInfo field);
	boolean DeleteField(int nIndex);
	boolean ChangeFieldType(int nIndex, DBFieldInfo pNew);
	int GetFieldCount();
	DBFieldInfo GetField(int nField);

	/**
	 * Column searches come in four forms: the Ex forms name the column by string rather than by
	 * index, and the Limited forms take an extra Vector; each one takes an IntSet and returns an
	 * IntSet.
	 */
	IntSet FindInColumn(int nColumn, PVariant var, IntSet cbvObjs) throws Exception;
	IntSet FindInColumnLimited(int nColumn, PVariant var, Vector vLimit, IntSet cbvObjs) throws Exception;
	IntSet FindInColumnEx(String sColumn, PVariant varVal, IntSet cbvObjs) throws Exception;
	IntSet FindInColumnLimitedEx(String sColumn, PVariant var, Vector vLimit, IntSet cbvObjs) throws Exception;
	IntVector FindByQuery(String sQuery) throws Exception;

	PVariant GetValueAtRow(int row, int nColumn) throws Exception;
	PVariant GetValueAtRowEx(int row, String sColumn) throws Exception;
	boolean SetValueAtRow(int row, int nColumn, PVariant var);
	boolean SetValueAtRowEx(int row, String sColumn, PVariant var) throws Exception;

	void Load(BinaryStream fStm) throws Exception;
	void Save(BinaryStream fStm) throws Exception;

	boolean SetValue(int nColumn, PVariant value, PVariant internal);

	int GetColumnIDByName(String name) throws Exception;

	int GetRecordsCount();

	void InitializeVariant(byte type, PVariant var);

	void LoadInfo(BinaryStream fStm) throws Exception;
	void SaveInfo(BinaryStream fStm) throws Exception;

	Vector LoadRecord(BinaryStream fStm) throws Exception;

	boolean SaveRecord(BinaryStream fStm, Vector vData) throws Exception;

	void LoadFieldInfo(DBFieldInfo fiField, BinaryStream fStm) throws Exception;
	void SaveFieldInfo(DBFieldInfo fiField, BinaryStream fStm) throws Exception;

	PVariant TrackSign(byte type, int nSize, int nValue);
	PVariant TrackString(int n) throws Exception;
	PVariant TrackBlob(int n) throws Exception;
	PVariant TrackDateTime(int n) throws Exception;

	int CalculateRecordBufferSize();

	byte[] GetBlobData(int nOffset) throws Exception;
	int AddBlobData(byte[] data) throws Exception;

	PVariant ParseData(String sData) throws Exception;
	PVariant getDataValue(PVariant var) throws Exception;
	byte getTokenType(String sToken);
	PVariant ParseConstant(String sConst) throws Exception;

	PVariant getUnOpRes(byte nOp, PVariant op);
	PVariant getBiOpRes(byte nOp, PVariant op1, PVariant op2);
	PVariant getBiOpRes(byte nOp, PVariant op1, Vector op2);

	/**
	 * ParseQuery returns the same IOperand type that QueryPrototype builds from expression trees.
	 */
	IOperand ParseQuery(String sQuery) throws Exception;
}
