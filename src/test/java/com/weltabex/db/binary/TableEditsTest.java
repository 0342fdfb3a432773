/*
 * Checks that edits to a read-write Gadgets table loaded through RulesTest.gadgets keep each value
 * with its field, and that names with non-ASCII letters survive a SaveInfo and LoadInfo round trip
 * through an in-memory byte stream.
 */
package com.weltabex.db.binary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.weltabex.lang.PVariant;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import lordetix.BinaryStream;
import lordetix.RulesTest;

import org.junit.Test;

// Edits of a read-write table loaded from res/data.sib, and what they save
public class TableEditsTest
{
  @Test
  public void setInsertedAndRetypedValuesStayWithTheirFields() throws Exception
  {
    ITable gadgets = RulesTest.gadgets(false);
    // Row 0 holds -5 when loaded (see RulesTest), so reading back 7 shows that the set value
    // replaced it.
    assertTrue(gadgets.SetValueAtRowEx(0, "Price", new PVariant(7)));
    assertEquals(7, gadgets.GetValueAtRowEx(0, "Price").getInt());

    // The new field at column 1 pushes the later columns right, yet lookups by name still find
    // Name, and existing rows read 0 in Shelf.
    gadgets.InsertField(1, new DBFieldInfo("Shelf"));
    assertEquals("Gadget 02", gadgets.GetValueAtRowEx(1, "Name").getString());
    assertEquals(0, gadgets.GetValueAtRowEx(1, "Shelf").getInt());

    // Price changes to an unsigned 16-bit numeric type, and row 1 keeps its loaded 333.
    gadgets.ChangeFieldType(gadgets.GetColumnIDByName("Price"), new DBFieldInfo("Price", Constans.dbtypeUnsignedNumeric, 16));
    assertEquals(333, gadgets.GetValueAtRowEx(1, "Price").getInt());
    // Name gets the one-argument DBFieldInfo, the same kind as Shelf, and its text then reads as
    // 0.
    gadgets.ChangeFieldType(gadgets.GetColumnIDByName("Name"), new DBFieldInfo("Name"));
    assertEquals(0, gadgets.GetValueAtRowEx(1, "Name").getInt());

    DBDataset base = new DBDataset();
    // OpenTable finds the table by the name given after creation and returns the same object.
    ITable notes = base.CreateTable(null);
    notes.SetName("Notes");
    assertSame(notes, base.OpenTable("Notes"));
  }

  @Test
  public void namesWithNonAsciiLettersAreSavedWhole() throws Exception
  {
    ITable gadgets = RulesTest.gadgets(false);
    gadgets.SetName("Ger\u00e4te");
    gadgets.GetField(1).m_sName = "Gr\u00f6\u00dfe";
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    gadgets.SaveInfo(new BinaryStream(out));
    ITable copy = new DBTableRO();
    // A read-only table class reads the info that the read-write table saved.
    copy.LoadInfo(new BinaryStream(new ByteArrayInputStream(out.toByteArray())));
    assertEquals("Ger\u00e4te", copy.GetName());
    assertEquals("Gr\u00f6\u00dfe", copy.GetField(1).m_sName);
    // Field 3 is Price, so the fields after the renamed one still read back in place.
    assertEquals("Price", copy.GetField(3).m_sName);
  }
}
