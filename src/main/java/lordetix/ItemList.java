/*
 * Shows a list of detail strings, with null entries as blank rows because List.append rejects
 * null. Selecting any row or pressing Up puts the parent displayable back on the given display.
 */
package lordetix;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class ItemList extends List implements CommandListener
{
  private Displayable parent;
  private Display display;

  public ItemList(String []list, Display d, Displayable p)
  {
    super("Item details", Choice.IMPLICIT);
    try
    {
      this.addCommand(UpCommand);
      this.setCommandListener(this);
      parent = p;
      display = d;
      for(int i=0; i<list.length; i++)
        if(list[i]==null)
          this.append("   ", null);
        else
        this.append(list[i], null);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public Command UpCommand = new Command("Up", Command.BACK, 1);
  
  public void commandAction(Command command, Displayable displayable)
  {
    if (command == List.SELECT_COMMAND || command == UpCommand)
      display.setCurrent(parent);
  }
  
}
