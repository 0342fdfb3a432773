/*
 * Wraps either an InputStream for reading or an OutputStream for writing, never both, and tracks a
 * logical byte position nPos alongside it. On the read side the stream is marked at construction
 * so Seek can move forward with skip and move backward by rewinding to the mark and skipping
 * again. On the write side Seek leaves the position alone and Write only counts bytes. Create,
 * Open and Delete have empty bodies, so the stream must be supplied through a constructor.
 */
package lordetix;

import com.weltabex.db.binary.Constans;
import com.weltabex.db.binary.IBinaryStream;

import java.io.InputStream;
import java.io.OutputStream;

public class BinaryStream implements IBinaryStream
{
  private InputStream m_iFile;
  private OutputStream m_oFile;
  private boolean bReadStream;
  private long nPos, nSize;
  
  public BinaryStream(InputStream sFile) throws Exception
  {
    if(m_oFile != null) m_oFile.close();
    bReadStream = true;
    nPos = 0;
    m_iFile = sFile;
    // available() is taken as the total size; it serves both as the base for seekFromEnd and as
    // the mark's read limit.
    nSize = m_iFile.available();
    m_iFile.mark((int)nSize);
  }

  public BinaryStream(OutputStream sFile) throws Exception
  {
    if(m_iFile != null) m_iFile.close();
    bReadStream = false;
    m_oFile = sFile;
    nPos = 0;
    nSize = 0;
  }

  public void Create(String _sPath) throws Exception
  {
  }
  
  public void Open(String _sPath, boolean i_bReadOnly ) throws Exception
  {
  }

  public void Close() throws Exception
  {
    if(m_iFile != null) m_iFile.close();
    if(m_oFile != null) m_oFile.close();
  }

  public void Delete() throws Exception
  {
  }
  
  /**
   * Any type other than seekFromCurrent or seekFromEnd is treated as an absolute offset. Example:
   * nSize 100, nPos 10, seekFromEnd with offset 4 gives nPos 96 and skips 86 bytes forward.
   */
  public long Seek(long i_nOffset, byte i_type) throws Exception
  {
    if(m_oFile != null) return nPos;
    long nPosOld = nPos;
    
    if(i_type==Constans.seekFromCurrent) nPos += i_nOffset;
    else if(i_type==Constans.seekFromEnd) nPos = nSize - i_nOffset;
    else nPos = i_nOffset;
    if(nPos != nPosOld)
    {
      if(nPos > nPosOld)
        m_iFile.skip(nPos - nPosOld);
      else
      {
        // moving backwards: rewind to the mark set in the constructor
        m_iFile.reset();
        // The mark sits at the stream start, so after reset the absolute position itself is the
        // number of bytes to skip.
        m_iFile.skip(nPos);
      }
    }
    return nPos;
  }

  public int Read(byte[] bBuff) throws Exception
  {
    int nRead = m_iFile.read(bBuff);
    // Only positive counts move the position, so an end-of-stream result of -1 leaves nPos
    // unchanged.
    if(nRead > 0) nPos += nRead;
    return nRead;
  }
  
  // reads an unsigned little-endian value of nSize bytes
  public int ReadDWORD(int nSize) throws Exception
  {
    int rez = 0;
    int i;
    byte []bTempBuff = new byte[nSize];
    Read(bTempBuff);
    // Bytes are folded from last to first, so {0x34, 0x12} gives 0x12 and then 0x1234; negative
    // bytes are lifted by 256 so they stay unsigned.
    for( i=nSize; i>0; i--)
    {
      rez <<= 8;
      rez |= (bTempBuff[i-1]<0? (int)bTempBuff[i-1]+256 : (int)bTempBuff[i-1]);
    }
    return rez;
  }

  public void Write(byte[] bBuff) throws Exception
  {
    nPos += bBuff.length;
    m_oFile.write(bBuff);
  }

  // writes iBuff as iSize little-endian bytes
  public void Write(int iBuff, int iSize) throws Exception
  {
    int i;
    byte[] bBuff = new byte[iSize];
    for( i=0; i<iSize; i++)
    {
      // The cast keeps the low 8 bits, so 0x1234 with size 2 writes {0x34, 0x12}.
      bBuff[i] = (byte)iBuff;
      iBuff >>= 8;
    }
    nPos += iSize;
    m_oFile.write(bBuff);
  }
}
