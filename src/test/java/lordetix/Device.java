package lordetix;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Drives SmartItems in MicroEmulator's headless device as the phone's keys would
public class Device
{
  public static Start midlet;

  // starts a new MIDlet (with a new in-memory record store) and waits for its main form
  public static Start start() throws Exception
  {
    // Kept so that the previous test's MIDlet is not taken for the new one.
    Start old = midlet;
    Headless.main(new String[]{"--usesystemclassloader", "lordetix.Start"});
    // Waits up to 200 × 50 ms = 10 s.
    for(int i = 0; i < 200; i++)
    {
      Object current = MIDletBridge.getCurrentMIDlet();
      if(current instanceof Start && current != old)
      {
        midlet = (Start)current;
        // The MIDlet exists before its forms do, so wait until the main form is actually on
        // screen.
        if(midlet.display != null && midlet.mainForm != null && midlet.display.getCurrent() == midlet.mainForm)
          return midlet;
      }
      Thread.sleep(50);
    }
    throw new AssertionError("SmartItems did not start");
  }

  // runs a key press and waits for the screen it ends on (BrowsForm fills its list in a thread)
  public static Displayable press(Runnable key) throws Exception
  {
    // A fresh screen is shown first, so a key that ends on the screen already shown is still seen
    // as finished. Each wait lasts up to 200 × 20 ms = 4 s.
    Form marker = new Form("wait");
    midlet.display.setCurrent(marker);
    for(int i = 0; i < 200 && midlet.display.getCurrent() != marker; i++)
      Thread.sleep(20);
    key.run();
    Displayable shown = waitWhile(marker);
    // A key that passes through the splash ends on the screen after it.
    return shown == midlet.splashForm ? waitWhile(midlet.splashForm) : shown;
  }

  private static Displayable waitWhile(Displayable d) throws Exception
  {
    // After the timeout, whatever is current is returned even if it never changed; the caller's
    // assertions catch that.
    for(int i = 0; i < 200 && midlet.display.getCurrent() == d; i++)
      Thread.sleep(20);
    return midlet.display.getCurrent();
  }

  public static Displayable command(final Displayable screen, final Command c) throws Exception
  {
    return press(new Runnable() { public void run() { ((CommandListener)screen).commandAction(c, screen); } });
  }

  public static Displayable select(final List list, final int index) throws Exception
  {
    // Selects the entry and sends SELECT_COMMAND, as the phone's select key would.
    return press(new Runnable() { public void run() { list.setSelectedIndex(index, true); ((CommandListener)list).commandAction(List.SELECT_COMMAND, list); } });
  }

  public static String lines(Choice list)
  {
    StringBuffer sb = new StringBuffer();
    for(int i = 0; i < list.size(); i++)
      sb.append(i == 0 ? "" : "|").append(list.getString(i));
    return sb.toString();
  }

  // the labels and texts of a form's string items, from index 1 on
  public static String info(Form form)
  {
    StringBuffer sb = new StringBuffer();
    // Item 0 is skipped. Every later item must be a StringItem, or the cast throws. The label is
    // used when present, otherwise the text.
    for(int i = 1; i < form.size(); i++)
    {
      StringItem item = (StringItem)form.get(i);
      sb.append(i == 1 ? "" : "|").append(item.getLabel() == null ? item.getText() : item.getLabel());
    }
    return sb.toString();
  }

  // a screen's private field, such as a Command the device would show
  public static Object field(Object screen, String name) throws Exception
  {
    Field f = screen.getClass().getDeclaredField(name);
    // Needed because the command fields are private.
    f.setAccessible(true);
    return f.get(screen);
  }
}
