/*
 * Edits the query text and keeps a list of query templates saved in the "Templats" record store.
 * When the store is empty or cannot be read, three built-in templates are used. Picking a template
 * copies its text into the query field. Every command except Clear Query first stores the field in
 * oGlobal as sQuery and bQuerySet, null and false when the field is empty, and then acts. Saving a
 * query or removing a template rewrites the whole store from the popup.
 */
package lordetix;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

public class QueryForm extends Form implements CommandListener, ItemStateListener
{
  Start mainClass;
  private TextField fieldQuery;
  private ChoiceGroup fieldTemplat;
  
  public QueryForm(Start c)
  {
    super("Enter new QUERY :");
    mainClass = c;
    this.addCommand(clearQ);
    this.addCommand(showBrows);
    this.addCommand(showFilter);
    this.addCommand(showMain);
    this.addCommand(saveQuery);
    this.addCommand(deletQuery);
    this.setCommandListener(this);
    // load saved templates, falling back to the built-in ones
    String []outStrings=null;
    try
    {
      RecordStore recordStore = RecordStore.openRecordStore("Templats", true);
      int iSize = recordStore.getNumRecords();
      if(iSize != 0)
      {
        outStrings = new String[iSize];
        // IDs are read from 1 up to the next ID, which lines up with the record count because
        // saveRecordStore always recreates the store.
        for(int i = 1; i < recordStore.getNextRecordID(); i++)
          outStrings[i-1] = new String (recordStore.getRecord(i));
      }
      recordStore.closeRecordStore();
      // An empty store is routed into the catch block so the built-in templates are used. Removing
      // every template therefore brings the built-ins back on the next load.
      if(iSize==0)
        throw new Exception();
    }
    catch(Exception e)
    {
      outStrings = new String[3];
      outStrings[0] = "uniqueid = \"\"";
      outStrings[1] = "Label LIKE \"\"";
      outStrings[2] = "Name LIKE \"\"";
    }
    fieldQuery = new TextField("Query", "", 50, TextField.ANY);
    fieldTemplat = new ChoiceGroup("Template : ", Choice.POPUP, outStrings, null);
    this.setItemStateListener(this);
    if(mainClass.oGlobal.sQuery!=null)
      fieldQuery.setString(mainClass.oGlobal.sQuery);
    this.append(fieldQuery);
    this.append(fieldTemplat);
  }

  private Command CMD_PRESS = new Command("Press", Command.ITEM, 1);
  public Command clearQ = new Command("Clear Query", Command.SCREEN,50);
  public Command showMain = new Command("Main", Command.SCREEN, 30);
  public Command showFilter = new Command("Category", Command.SCREEN, 25);
  public Command showBrows = new Command("Browse", Command.OK, 20);
  public Command saveQuery = new Command("Save Query", Command.OK, 20);
  public Command deletQuery = new Command("Remove Template", Command.OK, 20);
 
  public void itemStateChanged(Item item)
  {
    if( item==fieldTemplat)
      fieldQuery.setString(fieldTemplat.getString(fieldTemplat.getSelectedIndex()));
  }
  
  public void commandAction(Command c, Displayable d)
  {
    if(c==clearQ)
    {
      // Only the field is emptied here; oGlobal keeps its query until another command commits the
      // empty field.
      fieldQuery.setString("");
      return;
    }
    if(fieldQuery.getString().length()==0)
    {
      mainClass.oGlobal.sQuery = null;
      mainClass.oGlobal.bQuerySet = false;
    }
    else
    {
      mainClass.oGlobal.sQuery = fieldQuery.getString();
      mainClass.oGlobal.bQuerySet = true;
    }
    if(c==showBrows)
      mainClass.showBrows();
    else if(c==showFilter)
      mainClass.showFilter();
    else if(c==showMain)
      mainClass.showMain();
    else if(c==saveQuery)
    {
      // A saved query goes to the top of the templates and is selected, and the store is then
      // rewritten to match.
      fieldTemplat.insert( 0, fieldQuery.getString(), null);
      fieldTemplat.setSelectedIndex(0,true);
      saveRecordStore();
    }
    else if(c==deletQuery && fieldTemplat.getSelectedIndex() >= 0)
    {
      fieldTemplat.delete(fieldTemplat.getSelectedIndex());
      saveRecordStore();
    }
  }

  public void saveRecordStore()
  {
    try
    {
      // Deleting first means the new store holds exactly the popup's entries, in order, with IDs
      // from 1. Any failure is ignored and leaves the popup unchanged.
      RecordStore.deleteRecordStore("Templats");
      RecordStore recordStore = RecordStore.openRecordStore("Templats", true);
      int iCount = fieldTemplat.size();
      
      for(int i = 0; i < iCount; i++)
      {
        String tempBuff = fieldTemplat.getString(i);
        recordStore.addRecord(tempBuff.getBytes(), 0, tempBuff.getBytes().length);
      }
      recordStore.closeRecordStore();
    }
    catch(Exception e){}
  }
}
