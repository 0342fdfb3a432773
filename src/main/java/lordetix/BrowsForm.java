/*
 * Shows the current level of items from the shared oGlobal in pages of iPageSize rows. The list
 * gets extra "< Show Prev Page >" and "< Show Next Page >" rows when needed. refresh turns a row
 * index into an absolute item index and asks oGlobal for the list at that index. When oGlobal
 * returns null, the item's details open in an ItemList; otherwise the page is rebuilt. The rebuild
 * runs on a new thread behind the splash form, using iTypeShow and select as set by showListItems.
 */
package lordetix;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class BrowsForm extends List implements CommandListener, Runnable
{
  private Start mainClass;
  /**
   * bShowRoot is true while UpCommand is absent and is kept in step with oGlobal.isShowRoot().
   */
  private boolean bShowRoot = true, bShowPrev = false;
  /**
   * iShowNext holds the end index of the shown page while more items follow, and 0 on the last
   * page.
   */
  private int iShowNext=0, iPageNum=0, iPageSize = 30;
  int iTypeShow, select;
  private String []smListItems;
  
  public BrowsForm(Start c)
  {
    super("Browse items",  Choice.IMPLICIT);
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

  public Command UpCommand = new Command("Up", Command.BACK, 1);
  public Command showMain = new Command("Main", Command.SCREEN, 20);
  public Command showFilter = new Command("Category", Command.SCREEN, 30);
  public Command showQuery = new Command("Query", Command.SCREEN, 40);
  public Command clearC = new Command("Clear Category", Command.SCREEN, 50);
  public Command clearQ = new Command("Clear Query", Command.SCREEN, 55);
  public Command setFlat = new Command("Flat mode", Command.SCREEN, 60);
  public Command resetFlat = new Command("Folder mode", Command.SCREEN, 60);

  /**
   * Only one of setFlat or resetFlat is shown, whichever switches away from the current
   * oGlobal.bFlat.
   */
  private void jbInit() throws Exception
  {
    this.addCommand(showMain);
    this.addCommand(showFilter);
    this.addCommand(showQuery);
    if(mainClass.oGlobal.bFlat) this.addCommand(resetFlat);
    else this.addCommand(setFlat);
    this.setCommandListener(this);
    refresh(-1);
  }
 // Respond to commands
  public void commandAction(Command command, Displayable displayable)
  {
    if(command == List.SELECT_COMMAND)
    {
      refresh(this.getSelectedIndex());
    }
    else if (command == UpCommand)
    {
      refresh(0);
    }
    else if(command == showMain)
      mainClass.showMain();
    else if(command == showFilter)
      mainClass.showFilter();
    else if(command == showQuery)
      mainClass.showQuery();
    else if(command == clearC)
    {
      // Both the global filter and the FilterForm's listed entries are cleared so the two stay
      // matched by index.
      mainClass.oGlobal.clearCategory();
      refresh(-1);
      mainClass.filterForm.clear();
    }
    else if(command == clearQ)
    {
      mainClass.oGlobal.clearQuery();
      refresh(-1);
    }
    else if(command == setFlat)
    {
      mainClass.oGlobal.bFlat = true;
      // History is cleared before refreshing so the mode change starts from a fresh level.
      mainClass.oGlobal.clearHistory();
      refresh(-1);
      this.addCommand(resetFlat);
      this.removeCommand(setFlat);
    }
    else if(command == resetFlat)
    {
      mainClass.oGlobal.bFlat = false;
      mainClass.oGlobal.clearHistory();
      refresh(-1);
      this.addCommand(setFlat);
      this.removeCommand(resetFlat);
    }
  }

  /**
   * An index of -1 skips the row mapping and is passed to getListItem as is. Otherwise, row 0
   * means the previous page while the prev row is shown. Row iPageSize means the next page while
   * one exists. Any other row is shifted past the prev row and offset by the page start.
   */
  public void refresh(int index)
  {
    if(index != -1)
    {
      if(bShowPrev)
      {
        if(index == 0)
        {
          showListItems(-1, iPageSize-1);
          return; 
        }
        index--;
      }
      if(iShowNext>0 && index==iPageSize)
      {
        showListItems(1,0);
        return;
      }
      index += iPageNum*iPageSize;
    }
    String []smTemp = mainClass.oGlobal.getListItem(index);
    // The selection from oGlobal is an absolute index; run splits it into a page and a row.
    int select = mainClass.oGlobal.getSelected();
    
    if(mainClass.oGlobal.isShowRoot() != bShowRoot)
    {
      if(bShowRoot)
      {
        this.addCommand(UpCommand);
        bShowRoot = false;
      }
      else
      { 
        this.removeCommand(UpCommand);
        bShowRoot = true;
      }
    }
    if(mainClass.oGlobal.vCategoryFiltred != null) this.addCommand(clearC);
    else this.removeCommand(clearC);
    if(mainClass.oGlobal.sQuery != null) this.addCommand(clearQ);
    else this.removeCommand(clearQ);
    if(smTemp==null)
    {
      try
      {
        // The details list returns to this form when closed; if building it fails, the display
        // stays on whatever it showed.
        ItemList itemList = new ItemList(mainClass.oGlobal.getItem(index),mainClass.display,this);
        mainClass.display.setCurrent(itemList);
      }
      catch (Exception e)
      {
        return;
      }
    }
    else
    {
      smListItems = smTemp;
      showListItems(0, select);
    }
  }

  public void clear()
  {
    this.deleteAll();
  }

  private void showListItems(int _iTypeShow, int _select)
  {
    iTypeShow = _iTypeShow;
    select = _select;
    // The splash stays up until run finishes and puts this list back on the display.
    mainClass.display.setCurrent(mainClass.splashForm);
    Thread t = new Thread(this);
    t.start();
  }

  public void run()
  {
    int i;
    mainClass.display.setCurrent(mainClass.splashForm);
    int iEndShow = smListItems.length;
    
    // Case 0 shows the page holding the selection. For example, with select 65 and 70 items it
    // shows page 2 (items 60 to 69), and row 6 is selected after the prev row. There is no next
    // row.
    switch(iTypeShow)
    {
      case -1:
        // Moving back gets select as iPageSize-1, the last row of the earlier page, which is
        // bumped by one if that page still has a prev row. Example: 70 items on the last page go
        // to page 1, ending at 60.
        if((--iPageNum)==0)
          bShowPrev = false;
        else select++;
        // With a next page present, iShowNext is the end of the current page, so subtracting one
        // page gives the earlier page's end. On the last page, it is computed from the new page
        // number instead.
        if(iShowNext>0) iShowNext -= iPageSize;
        else iShowNext = (1 + iPageNum)*iPageSize;
        iEndShow = iShowNext;
        break;
      case 0:
        iPageNum = select/iPageSize;
        select = select%iPageSize;
        iEndShow = (1 + iPageNum)*iPageSize;
        if(iPageNum > 0)
        {
          bShowPrev = true;
          select++;
        }
        else bShowPrev = false;
        if(iEndShow >= smListItems.length)
        {
          iEndShow = smListItems.length;
          iShowNext = 0;
        }
        else iShowNext = iEndShow;
        break;
      case 1:
        iPageNum ++;
        bShowPrev = true;
        // select arrives as 0 and becomes 1, the first item after the prev row.
        select++;
        iEndShow = (iShowNext += iPageSize);
        if(iEndShow >= smListItems.length)
        {
          iEndShow = smListItems.length;
          iShowNext = 0;
        }
        else iShowNext = iEndShow;
        break;
    }
    this.deleteAll();
    if(bShowPrev)
      this.append("< Show Prev Page >",null);
    for(i=iPageNum*iPageSize; i<iEndShow; i++)
      if(smListItems[i]==null)
        this.append("   ", null);
      else
        this.append(smListItems[i], null);
    if(iShowNext>0)
      this.append("< Show Next Page >",null);
    this.setSelectedIndex(select,true);
    mainClass.display.setCurrent(this);
  }
}
