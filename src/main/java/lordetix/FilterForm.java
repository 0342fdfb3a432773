/*
 * Lets the user build a category filter from two popup choice groups, a root category and the
 * subcategories of the chosen root, all read from oGlobal. Add appends a "root/sub" StringItem and
 * registers the pair with oGlobal. Every item after the two choice groups therefore lines up with
 * oGlobal's filter list by position minus two. Deleting an item removes the filter at that
 * position.
 */
package lordetix;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;

public class FilterForm extends Form implements CommandListener, ItemStateListener, ItemCommandListener
{
  Start mainClass;
  private ChoiceGroup Category1;
  private ChoiceGroup Category2;
  
  public FilterForm(Start c)
  {
    super("Filter Form");
    mainClass = c;
    try
    {
      jbInit();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  private Command CMD_PRESS = new Command("Delete", Command.ITEM, 1);
  private Command Add = new Command("Add", Command.OK, 1);
  public Command showMain = new Command("Main", Command.SCREEN, 30);
  public Command showBrows = new Command("Browse", Command.SCREEN, 20);
  public Command showQuery = new Command("Query", Command.SCREEN, 40);

  private void jbInit() throws Exception
  {
    this.addCommand(showMain);
    this.addCommand(showBrows);
    this.addCommand(showQuery);
    this.addCommand(Add);
    this.setItemStateListener(this);
    String []outStrings = mainClass.oGlobal.getRootCategory();
    Category1 = new ChoiceGroup("1' Category : ", Choice.POPUP, outStrings, null);
    this.append(Category1);
    // The subcategory list starts with root 0, matching Category1's default selection.
    outStrings = mainClass.oGlobal.getListCategory(0);
    Category2 = new ChoiceGroup("2' Category : ", Choice.POPUP, outStrings, null);
    this.append(Category2);
    this.setCommandListener(this);
  }

  public void commandAction(Command command, Displayable displayable)
  {
    // The shown text and the registered filter come from the same two selections, so the item and
    // the oGlobal entry describe the same pair.
    if(command == Add)
    {
      int selRoot = Category1.getSelectedIndex();
      int selSub = Category2.getSelectedIndex();
      String res = Category1.getString(selRoot);
      res += "/";
      res += Category2.getString(selSub);
      Item item = new StringItem(res, "", Item.PLAIN);
      item.setDefaultCommand(CMD_PRESS);
      item.setItemCommandListener(this);
      item.setLayout(Item.LAYOUT_NEWLINE_AFTER);
      this.append(item);
      // add new filter
      mainClass.oGlobal.addCategoryForFilter(selRoot, selSub);
     return;
    }
    if(command == showMain)
      mainClass.showMain();
    else if(command == showBrows)
      mainClass.showBrows();
    else if(command == showQuery)
      mainClass.showQuery();
  }

  public void itemStateChanged(Item item)
  {
    if(item==Category1)
    {
      // Changing the root replaces every subcategory entry so Category2 always lists children of
      // the current root.
      String []temp = mainClass.oGlobal.getListCategory( Category1.getSelectedIndex());
      Category2.deleteAll();
      for( int i=0; i<temp.length; i++)
        Category2.append(temp[i], null);
    }
  }

  // filter entries start after the two category choice groups
  public void commandAction(Command c, Item item)
  {
    if(c==CMD_PRESS)
    {
      for( int i=2; i<this.size(); i++)
        if(this.get(i) == item)
        {
          this.delete(i);
          // The form position minus the two choice groups is the filter's index in oGlobal.
          mainClass.oGlobal.removeCategoryForFilter(i-2);
        }
    }
  }

  public void clear()
  {
    // The index is not advanced: each delete shifts the next item down to position 2, and the loop
    // ends when only the choice groups remain. oGlobal's filters are left as they are.
    for( int i=2; i<this.size(); )
      this.delete(i);
  }
}
