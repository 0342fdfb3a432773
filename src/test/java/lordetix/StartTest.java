package lordetix;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.StringItem;

import org.junit.Test;

public class StartTest
{
  @Test
  public void mainFormShowsTheDefaultBase() throws Exception
  {
    Start midlet = Device.start();
    MainForm main = midlet.mainForm;
    assertEquals(main, midlet.display.getCurrent());
    assertEquals("Author: Lordetix", ((StringItem)main.get(1)).getLabel());
    assertEquals("Name: Home inventory", ((StringItem)main.get(2)).getLabel());
    assertEquals("Records: 42", ((StringItem)main.get(3)).getLabel());
    assertEquals("Modified: 2026/11/30 12:00:00", ((StringItem)main.get(4)).getLabel());
  }
}
