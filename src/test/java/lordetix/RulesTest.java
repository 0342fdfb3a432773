package lordetix;

import static org.junit.Assert.assertEquals;

import com.weltabex.db.binary.DBDataset;
import com.weltabex.db.binary.ITable;
import com.weltabex.io.VirtualInputStream;
import com.weltabex.lang.IntVector;

import org.junit.Test;

// The rules under the jobs: the query language and the reading of fields, on res/data.sib
public class RulesTest
{
  private static ITable gadgets(boolean bReadOnly) throws Exception
  {
    DBDataset base = new DBDataset();
    base.Load(new BinaryStream(new VirtualInputStream(RulesTest.class.getResourceAsStream("/res/data.sib"), 1024)), bReadOnly);
    return base.OpenTable("Gadgets");
  }

  // the rows that a query finds, in order
  private static String rows(ITable table, String query) throws Exception
  {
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
    assertEquals("0 2", rows(table, "Price < 30"));
    assertEquals("0 2 3", rows(table, "Price <= 30"));
    assertEquals("34", rows(table, "Price > 333"));
    assertEquals("1 34", rows(table, "Price >= 333"));
    assertEquals("29 30 31 32 33 34", rows(table, "Name LIKE \"ET 3\""));
    assertEquals("0 31", rows(table, "Price IN (-5, 310, 7)"));
  }

  @Test
  public void andBindsBeforeOrAndBracketsAndNotChangeIt() throws Exception
  {
    ITable table = gadgets(false);
    assertEquals("1 31", rows(table, "Price = 333 OR Price > 300 AND Price < 320"));
    assertEquals("31", rows(table, "(Price = 333 OR Price > 300) AND Price < 320"));
    assertEquals("3", rows(table, "!(Price < 30) AND NOT (Price > 30)"));
  }

  @Test
  public void dateConstants() throws Exception
  {
    ITable table = gadgets(false);
    assertEquals("0 1 2", rows(table, "CreationDate > #2050/01/01 00:00:00#"));
    assertEquals("3", rows(table, "CreationDate <= #2005/03/14 09:30:00# AND Price < 40"));
    assertEquals("", rows(table, "CreationDate < #2005/03/14 09:30:00#"));
  }

  @Test
  public void narrowSignedFieldsKeepTheirSignInBothKindsOfTable() throws Exception
  {
    for(int i = 0; i < 2; i++)
    {
      ITable table = gadgets(i == 1);
      assertEquals(-5, table.GetValueAtRowEx(0, "Price").getInt());
      assertEquals(333, table.GetValueAtRowEx(1, "Price").getInt());
    }
  }
}
