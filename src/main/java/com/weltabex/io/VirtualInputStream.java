/*
 * Reads a whole InputStream into memory at construction as a Vector of equal-sized byte arrays,
 * then serves reads, skips and mark/reset from those arrays. The position is held twice, as a
 * block index plus an offset and as an absolute byte count, and every method keeps the two in
 * step. Only the last block may be partly filled, because the position arithmetic assumes that all
 * blocks before it are full.
 */
package com.weltabex.io;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class VirtualInputStream
	extends InputStream
{

    private Vector vData;
    private int nBlockSize;
    private long lSize;
    private int nCurBlock;
    private int nCurPos;
    private long lCurFullPos;
    private int nMarkBlock;
    private int nMarkPos;

    public VirtualInputStream(InputStream fIn, int nBlockSize_)
        throws Exception
    {
        vData = new Vector();
        byte temp[] = null;
        int retSize = 0, nRead;
        // A zero block size is rejected, because both the fill loop and the division in skip need
        // a positive size.
        if(nBlockSize_ == 0)
        {
            throw new Exception();
        } else
        {
            nBlockSize = nBlockSize_;
            do
            {
                temp = new byte[nBlockSize];
                // Fills one block until it is full or the source returns 0 or -1, and the outer
                // loop stops after the first short block. Ten bytes with block size 4 give blocks
                // of 4, 4 and 2 bytes and an lSize of 10, while exactly 8 bytes also add a third,
                // empty block.
                for(retSize = 0; retSize < nBlockSize && (nRead = fIn.read(temp, retSize, nBlockSize - retSize)) > 0; retSize += nRead);
                addByteBlock(temp, retSize);
            } while(retSize == nBlockSize);
        }
    }

    
    public int read()
        throws IOException
    {
        if(lCurFullPos >= lSize)
            return -1;
        lCurFullPos++;
        int result = ((byte[])vData.elementAt(nCurBlock))[nCurPos] & 0xFF;
        nCurPos++;
        // After the last byte of a full final block, nCurBlock points past the end of the Vector,
        // but the lSize check returns -1 before that index is read.
        if(nCurPos >= nBlockSize)
        {
            nCurPos = 0;
            nCurBlock++;
        }
        return result;
    }

    
    public int read(byte data[])
        throws IOException
    {
        return read(data, 0, data.length);
    }

    
    public int read(byte data[], int offset, int length)
        throws IOException
    {
        // A zero-length request returns 0 even at end of stream, and the length is then clamped to
        // the bytes left. With block size 4, offset 3 in a block and length 3, one byte is copied,
        // the block advances, and two more bytes follow.
        if(length > 0 && lCurFullPos >= lSize)
            return -1;
        length = (int)Math.min(length, lSize - lCurFullPos);
        int end = offset + length;
        while(offset < end)
        {
            int tempSize = Math.min(nBlockSize - nCurPos, end - offset);
            System.arraycopy((byte[])vData.elementAt(nCurBlock), nCurPos, data, offset, tempSize);
            offset += tempSize;
            nCurPos += tempSize;
            if(nCurPos >= nBlockSize)
            {
                nCurPos -= nBlockSize;
                nCurBlock++;
            }
        }
        lCurFullPos = nCurBlock * nBlockSize + nCurPos;
        return length;
    }

    
    public long skip(long n)
        throws IOException
    {
        long lTemp = lCurFullPos + n;
        if(lTemp > lSize)
        {
            n = lSize - lCurFullPos;
            lCurFullPos = lSize;
        } else
        {
            lCurFullPos = lTemp;
        }
        nCurBlock = (int)(lCurFullPos / nBlockSize);
        nCurPos = (int)(lCurFullPos % nBlockSize);
        return n;
    }

    
    public int available()
        throws IOException
    {
        return (int)(lSize - lCurFullPos);
    }

    
    public void close()
        throws IOException
    {
        vData.removeAllElements();
    }

    
    public void mark(int readlimit)
    {
        // readlimit is ignored because all the data stays in memory; before any mark, reset
        // returns to the start.
        nMarkBlock = nCurBlock;
        nMarkPos = nCurPos;
    }

    
    public void reset()
    {
        lCurFullPos = nMarkBlock * nBlockSize + nMarkPos;
        nCurBlock = nMarkBlock;
        nCurPos = nMarkPos;
    }

    public boolean markSupported()
    {
        return true;
    }

    public void addByteBlock(byte newData[], int newDataSize)
        throws IOException
    {
        if(newData.length != nBlockSize)
        {
            throw new IOException();
        } else
        {
            lSize += newDataSize;
            vData.addElement(newData);
        }
    }
}
