/*
 * Checks the query language and the field reading under the jobs on the Gadgets table of
 * res/data.sib, using FindByQuery and ParseQuery. It also checks that a signed field reads the
 * same in read-only and read-write tables, how VirtualInputStream counts and reads bytes,
 * VoidBlob's byte order and PVariant's comparison. The gadgets helper is shared with
 * TableEditsTest.
 */
package lordetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.weltabex.db.binary.DBDataset;
import com.weltabex.db.binary.ITable;
import com.weltabex.io.VirtualInputStream;
import com.weltabex.lang.IntVector;
import com.weltabex.lang.PVariant;
import com.weltabex.lang.VoidBlob;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;

// The rules under the jobs: the query language and the reading of fields, on res/data.sib
public class RulesTest
{
  /**
   * Each call loads the base again through a VirtualInputStream with a block size of 1024, so
   * edits made in one test never reach another. bReadOnly chooses which kind of table is returned.
   */
  public static ITable gadgets(boolean bReadOnly) throws Exception
  {
    DBDataset base = new DBDataset();
    base.Load(new BinaryStream(new VirtualInputStream(RulesTest.class.getResourceAsStream("/res/data.sib"), 1024)), bReadOnly);
    return base.OpenTable("Gadgets");
  }

  // the rows that a query finds, in order
  private static String rows(ITable table, String query) throws Exception
  {
    // Rows are zero-based indexes, joined with spaces; no match gives an empty string.
    IntVector rows = table.FindByQuery(query);
    StringBuffer sb = new StringBuffer();
    for(int i = 0; i < rows.size(); i++)
      sb.append(i == 0 ? "" : " ").append(rows.elementAt(i));
    return sb.toString();
  }

  @Test
  public void comparisonsLikeAndIn() throws Exception
  {
    ITable table = gadgets(false);
    assertEquals("1", rows(table, "Price = 333"));
    // The prices seen here are row 0 = -5, row 3 = 30, row 1 = 333 and row 31 = 310; row 3 shows
    // up only once <= is used.
    assertEquals("0 2", rows(table, "Price < 30"));
    assertEquals("0 2 3", rows(table, "Price <= 30"));
    assertEquals("34", rows(table, "Price > 333"));
    assertEquals("1 34", rows(table, "Price >= 333"));
    // LIKE matches a part of the text regardless of case: "ET 3" finds Gadget 30 to 35, which are
    // rows 29 to 34.
    assertEquals("29 30 31 32 33 34", rows(table, "Name LIKE \"ET 3\""));
    assertEquals("0 31", rows(table, "Price IN (-5, 310, 7)"));
    // IN lists may hold field names, and a constant may stand on the left of IN.
    assertEquals("1", rows(table, "Price IN (-5, Price) AND 333 IN (Price, 20)"));
  }

  @Test
  public void andBindsBeforeOrAndBracketsAndNotChangeIt() throws Exception
  {
    ITable table = gadgets(false);
    // AND binds first, so this reads as 333 OR (between 300 and 320), giving rows 1 and 31.
    assertEquals("1 31", rows(table, "Price = 333 OR Price > 300 AND Price < 320"));
    assertEquals("31", rows(table, "(Price = 333 OR Price > 300) AND Price < 320"));
    // Both ! and NOT negate, so "not below 30 and not above 30" leaves exactly 30, which is row 3.
    assertEquals("3", rows(table, "!(Price < 30) AND NOT (Price > 30)"));
  }

  @Test
  public void malformedQueriesAreRefused() throws Exception
  {
    // The cases are an unclosed bracket, a stray closing bracket and a missing operator;
    // ParseQuery must throw on each.
    String[] bad = {"(Price > 5", "Price > 5 )", "Price 5"};
    for(int i = 0; i < bad.length; i++)
    {
      try
      {
        gadgets(false).ParseQuery(bad[i]);
        fail(bad[i]);
      }
      catch(Exception e) {}
    }
  }

  @Test
  public void dateConstants() throws Exception
  {
    ITable table = gadgets(false);
    // Date constants are written between # signs as year/month/day hours:minutes:seconds.
    assertEquals("0 1 2", rows(table, "CreationDate > #2050/01/01 00:00:00#"));
    // Row 0 also costs less than 40 but is dated after 2050, so only row 3 is left.
    assertEquals("3", rows(table, "CreationDate <= #2005/03/14 09:30:00# AND Price < 40"));
    assertEquals("", rows(table, "CreationDate < #2005/03/14 09:30:00#"));
  }

  @Test
  public void narrowSignedFieldsKeepTheirSignInBothKindsOfTable() throws Exception
  {
    for(int i = 0; i < 2; i++)
    {
      // i = 0 gives the read-write table and i = 1 the read-only one.
      ITable table = gadgets(i == 1);
      assertEquals(-5, table.GetValueAtRowEx(0, "Price").getInt());
      assertEquals(333, table.GetValueAtRowEx(1, "Price").getInt());
    }
  }

  @Test
  public void theStreamHoldsTheWholeBaseWhateverTheBlockAndReadSizes() throws Exception
  {
    InputStream shortReads = new FilterInputStream(RulesTest.class.getResourceAsStream("/res/data.sib")) {
      // Each read returns at most 100 bytes, yet available still counts the whole 4662-byte file.
      public int read(byte[] b, int off, int len) throws IOException { return super.read(b, off, Math.min(len, 100)); } };
    assertEquals(4662, new VirtualInputStream(shortReads, 512).available());
    VirtualInputStream in = new VirtualInputStream(RulesTest.class.getResourceAsStream("/res/data.sib"), 1024);
    // Four bytes go to offset 2 of the array, leaving 4662 - 4 = 4658; one large read then takes
    // all of them, and the next read returns -1.
    assertEquals(4, in.read(new byte[8], 2, 4));
    assertEquals(4658, in.available());
    assertEquals(4658, in.read(new byte[8000]));
    assertEquals(-1, in.read());
  }

  @Test
  public void blobIntegersAreLittleEndianAndVariantsCompareAsNumbers()
  {
    // Two bytes from offset 1 are 2 and 3, and little-endian order makes 0x0302.
    assertEquals(0x0302, new VoidBlob(new byte[]{1, 2, 3}).getInt(1, (byte)2));
    // As numbers 10 is not less than 9, although as text "10" would sort before "9".
    assertFalse(new PVariant(10).less(9));
  }
}
