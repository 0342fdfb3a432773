/*
 * Runs each user job through a running SmartItems MIDlet. Commands are pressed and list entries
 * selected with Device's helpers, and each test checks the texts of the screen the device ends on.
 * The @Before method starts a new MIDlet for every test, so each test begins on the main form with
 * its own in-memory record store. Commands that are private to a screen are read by reflection.
 */
package lordetix;

import static lordetix.Device.command;
import static lordetix.Device.field;
import static lordetix.Device.info;
import static lordetix.Device.lines;
import static lordetix.Device.press;
import static lordetix.Device.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

// One test a job, through the running MIDlet; values as res/data.sib holds them
public class JobsTest
{
  /**
   * The top-level folders that browsing shows for the default base, in list order.
   */
  static final String ROOT = "People|Gadgets|Library";
  Start m;

  @Before
  public void start() throws Exception
  {
    m = Device.start();
  }

  /**
   * Picks the last location entry, whose state change opens a text box. It then types the path,
   * presses the box's private OK command and returns the location choices. For example, opening
   * ../res/second.sib gives "Default base|../res/second.sib|Other resource...", with the new path
   * placed before the last entry.
   */
  private String openLocation(final String path) throws Exception
  {
    final ChoiceGroup locations = (ChoiceGroup)m.mainForm.get(0);
    final TextBox input = (TextBox)press(new Runnable() { public void run() {
      locations.setSelectedIndex(locations.size() - 1, true);
      m.mainForm.itemStateChanged(locations); } });
    input.setString(path);
    command(input, (Command)field(input, "CMD_OK"));
    return lines(locations);
  }

  private List browse() throws Exception
  {
    // The main form's browse command ends on the browse list, which later selects change in place.
    return (List)command(m.mainForm, m.mainForm.showBrows);
  }

  @Test
  public void startShowsTheSplashThenTheDefaultBase()
  {
    // The splash form's last item is an image.
    assertTrue(m.splashForm.get(m.splashForm.size() - 1) instanceof ImageItem);
    // Only a prefix is compared, because the free space that follows depends on the device.
    assertTrue(info(m.mainForm), info(m.mainForm).startsWith(
        "Author: Lordetix|Name: Home inventory|Records: 42|Modified: 2026/11/30 12:00:00|Free kb: "));
  }

  @Test
  public void otherLocationLoadsASecondBaseAndDropsABadPath() throws Exception
  {
    // A query is set and left in place before the base changes; browsing the second base
    // afterwards still lists both of its folders.
    QueryForm query = (QueryForm)command(m.mainForm, m.mainForm.showQuery);
    ((TextField)query.get(0)).setString("Label LIKE au");
    command(query, query.showMain);
    assertEquals("Default base|../res/second.sib|Other resource...", openLocation("../res/second.sib"));
    assertTrue(info(m.mainForm).startsWith("Author: Second author|Name: Second base|Records: 4|Modified: 2025/01/02 03:04:05"));
    assertEquals("People|Tools", lines(browse()));
    // A path that fails to load is not added to the locations, and the main form shows the
    // exception text in place of the base info.
    assertEquals("Default base|../res/second.sib|Other resource...", openLocation("../res/none.sib"));
    assertTrue(info(m.mainForm).startsWith("java.lang.NullPointerException"));
  }

  @Test
  public void browseFoldersItemsAndPages() throws Exception
  {
    List list = browse();
    assertEquals(ROOT, lines(list));
    // Index 2 of the root is Library. Inside a folder, entry 0 is ".." and the items follow.
    assertEquals("..|Comics|Dune|Emma|Ulysses", lines((List)select(list, 2)));
    // Now in Library, index 2 is Dune. Its details list shows each field name cut to four letters,
    // followed by the value.
    List details = (List)select(list, 2);
    assertEquals("Labe Dune|Auth Herbert|Page 412", lines(details));
    // UpCommand returns the same list object, so later selects on list keep working.
    assertEquals(list, command(details, ((ItemList)details).UpCommand));
    // Index 1 in Library is the Comics subfolder, and ".." at index 0 leads back up one level at a
    // time.
    assertEquals("..|Tintin|Asterix", lines((List)select(list, 1)));
    assertEquals("..|Comics|Dune|Emma|Ulysses", lines((List)select(list, 0)));
    assertEquals(ROOT, lines((List)select(list, 0)));
    select(list, 1);
    // One page of Gadgets holds 31 entries: ".", Gadget 01 to 29 at indexes 1 to 29, and the
    // next-page entry at 30.
    assertEquals(31, list.size());
    assertEquals("..|Gadget 01", lines(list).substring(0, 12));
    assertEquals("< Show Next Page >", list.getString(30));
    // The second page starts with a previous-page entry and holds the remaining Gadget 30 to 35.
    assertEquals("< Show Prev Page >|Gadget 30|Gadget 31|Gadget 32|Gadget 33|Gadget 34|Gadget 35",
                 lines((List)select(list, 30)));
    // Index 3 on that page is Gadget 32, whose price of 310 is row 31 in RulesTest.
    assertEquals("Name Gadget 32|uniq G032|Pric 310|Note note 31", lines((List)select(list, 3)));
    // The previous-page entry brings back the first page, with Gadget 29 again at index 29.
    select(list, 0);
    assertEquals(31, list.size());
    assertEquals("Gadget 29", list.getString(29));
  }

  @Test
  public void flatModeListsEveryItem() throws Exception
  {
    List list = browse();
    command(list, m.browsForm.setFlat);
    // Flat mode lists items with no folders or ".." entry, in the order shown here.
    assertTrue(lines(list).startsWith("Asterix|Tintin|Ulysses|Emma|Dune|Gadget 35|Gadget 34|"));
    assertEquals("< Show Next Page >", list.getString(30));
    assertEquals("Labe Dune|Auth Herbert|Page 412", lines((List)select(list, 4)));
    select(list, 30);
    // The second flat page has 13 entries and ends with Gadget 01 followed by the People items.
    assertEquals(13, list.size());
    assertEquals("Gadget 01|Anna|Ivan", list.getString(10) + "|" + list.getString(11) + "|" + list.getString(12));
    // resetFlat goes back to the folder view at the root.
    assertEquals(ROOT, lines((List)command(list, m.browsForm.resetFlat)));
  }

  @Test
  public void categoryFilterNewDebtorsCategoriesDeleteAndClear() throws Exception
  {
    FilterForm filter = (FilterForm)command(m.mainForm, m.mainForm.showFilter);
    ChoiceGroup root = (ChoiceGroup)filter.get(0), sub = (ChoiceGroup)filter.get(1);
    // CMD_PRESS deletes the condition item it is given.
    Command add = (Command)field(filter, "Add"), delete = (Command)field(filter, "CMD_PRESS");
    assertEquals("New|Debtors|Electronics|Reading", lines(root));
    assertEquals("Day|Week|Month", lines(sub));
    sub.setSelectedIndex(1, true);
    // Add appends the chosen root/sub pair as a string item at form index 2, after the two choice
    // groups.
    filter.commandAction(add, filter);
    assertEquals("New/Week", ((StringItem)filter.get(2)).getLabel());
    // With the New/Week condition, People drops out of the browse root.
    List list = (List)command(filter, filter.showBrows);
    assertEquals("Gadgets|Library", lines(list));
    assertEquals("..|Gadget 03|Gadget 02|Gadget 01", lines((List)select(list, 0)));

    command(list, m.browsForm.showFilter);
    // Deleting the only condition leaves just the two choice groups.
    filter.commandAction(delete, filter.get(2));
    assertEquals(2, filter.size());
    root.setSelectedIndex(1, true);
    // Picking Debtors refills the sub choices with All and the debtors' names.
    filter.itemStateChanged(root);
    assertEquals("All|IvanPetrov|AnnaSmith", lines(sub));
    filter.commandAction(add, filter);
    assertEquals("Gadgets|Library", lines((List)command(filter, filter.showBrows)));
    assertEquals("..|Gadget 06|Gadget 05", lines((List)select(list, 0)));
    command(list, m.browsForm.showFilter);
    sub.setSelectedIndex(1, true);
    filter.commandAction(add, filter);
    // Adding Debtors/IvanPetrov and then deleting index 2 removes the older Debtors/All, so the
    // new condition moves up to index 2.
    filter.commandAction(delete, filter.get(2));
    assertEquals("Debtors/IvanPetrov", ((StringItem)filter.get(2)).getLabel());
    command(filter, filter.showBrows);
    assertEquals("..|Gadget 05", lines((List)select(list, 0)));
    command(list, m.browsForm.showFilter);
    root.setSelectedIndex(3, true);
    filter.itemStateChanged(root);
    sub.setSelectedIndex(2, true);
    // Reading with sub index 2 is added next to Debtors/IvanPetrov. Library stays listed, and
    // Gadgets still shows only Gadget 05.
    filter.commandAction(add, filter);
    assertEquals("Gadgets|Library", lines((List)command(filter, filter.showBrows)));
    assertEquals("..|Gadget 05", lines((List)select(list, 0)));

    command(list, m.browsForm.showFilter);
    filter.commandAction(delete, filter.get(2));
    // Each delete at index 2 removes the condition now first, so two deletes remove both
    // conditions.
    filter.commandAction(delete, filter.get(2));
    root.setSelectedIndex(2, true);
    filter.itemStateChanged(root);
    assertEquals("All|Phones|Cameras|Tablets", lines(sub));
    sub.setSelectedIndex(0, true);
    filter.commandAction(add, filter);
    assertEquals("Gadgets", lines((List)command(filter, filter.showBrows)));
    assertEquals("..|Gadget 04|Gadget 03|Gadget 02|Gadget 01", lines((List)select(list, 0)));

    // clearC drops every condition and returns to the full root, leaving the filter form with its
    // two choice groups.
    assertEquals(ROOT, lines((List)command(list, m.browsForm.clearC)));
    assertEquals(2, filter.size());
    sub.setSelectedIndex(3, true);
    filter.commandAction(add, filter);
    // The sub choices still hold the Electronics entries, so index 3 is Tablets; when nothing
    // matches, the list holds a single message line.
    assertEquals("No Items for print.", lines((List)command(filter, filter.showBrows)));
  }

  @Test
  public void queryAloneWithCategoryClearedAndBad() throws Exception
  {
    QueryForm query = (QueryForm)command(m.mainForm, m.mainForm.showQuery);
    ((TextField)query.get(0)).setString("Price < 0 OR Pages > 400");
    List list = (List)command(query, query.showBrows);
    assertEquals("Gadgets|Library", lines(list));
    assertEquals("..|Ulysses|Emma|Dune", lines((List)select(list, 1)));

    FilterForm filter = (FilterForm)command(list, m.browsForm.showFilter);
    ChoiceGroup root = (ChoiceGroup)filter.get(0);
    root.setSelectedIndex(3, true);
    filter.itemStateChanged(root);
    // With Reading added as a category, only Library stays and only Emma and Dune remain: the
    // query and the category apply together.
    filter.commandAction((Command)field(filter, "Add"), filter);
    assertEquals("Library", lines((List)command(filter, filter.showBrows)));
    assertEquals("..|Emma|Dune", lines((List)select(list, 0)));

    // clearQ drops the query but keeps the category, so Comics comes back while Ulysses stays out.
    assertEquals("Library", lines((List)command(list, m.browsForm.clearQ)));
    assertEquals("..|Comics|Emma|Dune", lines((List)select(list, 0)));
    command(list, m.browsForm.clearC);

    query = (QueryForm)command(list, m.browsForm.showQuery);
    ((TextField)query.get(0)).setString("Label = \"Dune");
    assertEquals("No Items for print.", lines((List)command(query, query.showBrows)));
    assertNull(m.oGlobal.sQuery);
  }

  @Test
  public void queryTemplatesArePickedSavedAndRemoved() throws Exception
  {
    QueryForm query = (QueryForm)command(m.mainForm, m.mainForm.showQuery);
    TextField field = (TextField)query.get(0);
    ChoiceGroup templates = (ChoiceGroup)query.get(1);
    templates.setSelectedIndex(1, true);
    // Selecting a template copies its text into the query field.
    query.itemStateChanged(templates);
    assertEquals("Label LIKE \"\"", field.getString());
    field.setString("Label LIKE \"u\"");
    // The edited text is saved as a template, and it shows first when the query form is opened
    // again.
    query.commandAction(query.saveQuery, query);

    query = (QueryForm)command(m.mainForm, m.mainForm.showQuery);
    templates = (ChoiceGroup)query.get(1);
    assertEquals("Label LIKE \"u\"|uniqueid = \"\"|Label LIKE \"\"|Name LIKE \"\"", lines(templates));
    templates.setSelectedIndex(2, true);
    // Deleting the selected entry at index 2 removes Label LIKE "" and keeps the rest in order.
    query.commandAction(query.deletQuery, query);
    query = (QueryForm)command(m.mainForm, m.mainForm.showQuery);
    assertEquals("Label LIKE \"u\"|uniqueid = \"\"|Name LIKE \"\"", lines((ChoiceGroup)query.get(1)));
  }

  @Test
  public void exitKeepsTheLocations() throws Exception
  {
    openLocation("../res/second.sib");
    // Exit writes the opened locations to the Files record store as one record per path. A new
    // MainForm then reads them back into its choices.
    m.mainForm.commandAction(m.mainForm.exitCommand, m.mainForm);
    RecordStore files = RecordStore.openRecordStore("Files", false);
    assertEquals(1, files.getNumRecords());
    assertEquals("../res/second.sib", new String(files.getRecord(1)));
    assertEquals("Default base|../res/second.sib|Other resource...", lines((ChoiceGroup)new MainForm(m).get(0)));
  }
}
