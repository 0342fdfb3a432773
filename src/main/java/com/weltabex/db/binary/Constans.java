/*
 * Shared byte codes for stream seek origins, expression token kinds and field value types.
 */
package com.weltabex.db.binary;

public class Constans {
    /**
     * Seek origins passed to BinaryStream.Seek: the stream start, the current position and the
     * end.
     */
    public static final byte seekFromBegin=0;
    public static final byte seekFromCurrent=1;
    public static final byte seekFromEnd=2;

    public static final byte exptokenData=(byte)0;
    public static final byte exptokenConstant=(byte)1;


    /**
     * Type codes stored in DBFieldInfo.type and compared with PVariant.getIType in
     * DBRecord.ChangeValueType.
     */
    public static final byte dbtypeEmpty=(byte)0;
    public static final byte dbtypeSignedNumeric=(byte)1;
    public static final byte dbtypeUnsignedNumeric=(byte)2;
    public static final byte dbtypeString=(byte)3;
    public static final byte dbtypeVoidBlob=(byte)4;
    public static final byte dbtypeDateTime=(byte)5;
    public static final byte dbtypeBool=(byte)6;
};
