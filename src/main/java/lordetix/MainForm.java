/*
 * Lets the user pick a database location and shows facts about the loaded base. The location popup
 * lists, in order, an optional "Default base" entry when the bundled resource exists, locations
 * saved in the "Files" record store, and "Other resource...". Picking a location loads it through
 * oGlobal unless it is already loaded, then lists author, name, record count, date and free memory
 * below the popup. saveRecordStore writes back only the entries from StartLine to just before the
 * last one.
 */
package lordetix;

import java.io.InputStream;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

public class MainForm extends Form implements CommandListener, ItemStateListener
{
  Start mainClass;
  public Command exitCommand = new Command("Exit", Command.BACK, 60);
  public Command showFilter = new Command("Category", Command.SCREEN,30);
  public Command showBrows = new Command("Browse", Command.SCREEN,20);
  public Command showQuery = new Command("Query", Command.SCREEN,40);
  private ChoiceGroup listDBs;
  
  public MainForm(Start cList)
  {
    super("Main Form");
    mainClass = cList;
    try
    {
      jbInit();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  // index of the first stored location in listDBs (0 when there is no default base)
  int StartLine = 1;
  private void jbInit() throws Exception
  {
    this.addCommand(exitCommand);
    this.addCommand(showBrows);
    this.addCommand(showFilter);
    this.addCommand(showQuery);
    this.setCommandListener(this);
    this.setItemStateListener(this);
    RecordStore recordStore = RecordStore.openRecordStore("Files", true);
    int iSize = 1, nCount;
    boolean bDefault = false;
    iSize += recordStore.getNumRecords();
    if(mainClass.oGlobal.isFilesAccessed())
      iSize ++;
    // The resource is opened only to test that it exists and is closed at once.
    InputStream isDefault = this.getClass().getResourceAsStream("../res/data.sib");
    if(isDefault!=null)
    {
      isDefault.close();
      bDefault = true;
      iSize ++;
    }
   
    String[] outStrings = new String[iSize];
    nCount = 0;
    if(bDefault)
      outStrings[nCount++] = "Default base";
    else
      StartLine = 0;
    // Record IDs are read as 1 to n, which holds because saveRecordStore deletes and recreates the
    // store before adding records.
    for(int i = 1; i <= recordStore.getNumRecords(); i++)
      outStrings[nCount++] = new String(recordStore.getRecord(i));
    recordStore.closeRecordStore();
    outStrings[nCount++] = "Other resource...";
    listDBs = new ChoiceGroup("Location : ", Choice.POPUP, outStrings, null);
    this.append(listDBs);
    if(bDefault) printInfo();
  }
 // Respond to commands
  public void itemStateChanged(Item item)
  {
    printInfo();
  }
    
  public void commandAction(Command c, Displayable d)
  {
    if(c == showFilter)
      mainClass.showFilter();
    else if(c == showBrows)
      mainClass.showBrows();
    else if(c == showQuery)
      mainClass.showQuery();
    else if(c == exitCommand)
      mainClass.exit();
  }

  public void printInfo()
  {
    int iSel = listDBs.getSelectedIndex();
    String sSel = listDBs.getString(iSel);
    Item item;
    
    // Choosing "Other resource..." opens a text input with "../res/" as the starting text and this
    // form as its parent, and skips loading.
    if(sSel == "Other resource...")
    {
      TextInput textInput = new TextInput("../res/", this, mainClass.display);
      mainClass.display.setCurrent(textInput);
      return;
    }
    if(sSel == "Default base")
      sSel = "../res/data.sib";
    
    // Everything after the location popup at index 0 is removed before new info is added.
    while(this.size()>1)
      this.delete(this.size() - 1);

    try
    {
      if(!mainClass.oGlobal.getName().equals(sSel))
      {
        // The cached browse and filter forms are dropped because they hold lists from the previous
        // base.
        mainClass.browsForm = null;
        mainClass.filterForm = null;
        mainClass.oGlobal.readFile(sSel);
      }
    }
    catch(Exception e)
    {
      // A location that fails to load is removed from the popup, and the error text is shown in
      // its place.
      listDBs.delete(iSel);
      e.printStackTrace();
      this.append(e.toString());
      return;
    }
    item = new StringItem("Author: " + mainClass.oGlobal.getGlobInfo("author"),"",Item.PLAIN);
    item.setLayout(Item.LAYOUT_NEWLINE_AFTER);
    this.append(item);
    item = new StringItem("Name: " + mainClass.oGlobal.getGlobInfo("dbname"),"", Item.PLAIN);
    item.setLayout(Item.LAYOUT_NEWLINE_AFTER);
    this.append(item);
    item = new StringItem("Records: " + mainClass.oGlobal.getNumRec(),"", Item.PLAIN);
    item.setLayout(Item.LAYOUT_NEWLINE_AFTER);
    this.append(item);
    item = new StringItem("Modified: " + mainClass.oGlobal.getGlobInfo("accessdate"),"", Item.PLAIN);
    item.setLayout(Item.LAYOUT_NEWLINE_AFTER);
    this.append(item);
    item = new StringItem("Free kb: " + new Long(Runtime.getRuntime().freeMemory()/1024).toString(),"", Item.PLAIN);
    item.setLayout(Item.LAYOUT_NEWLINE_AFTER);
    this.append(item);
  }

  public void saveRecordStore()
  {
    try
    {
      // The store is rebuilt from scratch so record IDs start again at 1.
      RecordStore.deleteRecordStore("Files");
      RecordStore recordStore = RecordStore.openRecordStore("Files", true);
      // Subtracting one leaves out "Other resource...". For example, a default entry, two saved
      // entries and "Other resource..." give size 4 and iCount 3, so indices 1 and 2 are saved.
      int iCount = listDBs.size()-1;
      
      if(mainClass.oGlobal.isFilesAccessed())
        iCount--;
      for(int i = StartLine; i < iCount; i++)
      {
        String tempBuff = listDBs.getString(i);
        recordStore.addRecord(tempBuff.getBytes(), 0, tempBuff.getBytes().length);
      }
      recordStore.closeRecordStore();
    }
    catch(Exception e){}
  }
  
  public void insertRes(String sRes)
  {
    // The new location goes ahead of the saved ones and after the default entry, and is then
    // selected and loaded.
    listDBs.insert(StartLine, sRes, null);
    listDBs.setSelectedIndex(StartLine,true);
    printInfo();
  }
}
