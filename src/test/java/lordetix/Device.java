package lordetix;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Starts SmartItems once per test run in MicroEmulator's headless device
public class Device
{
  private static Start midlet;

  public static synchronized Start start() throws Exception
  {
    if(midlet == null)
    {
      Headless.main(new String[]{"--usesystemclassloader", "lordetix.Start"});
      for(int i = 0; i < 100 && !(MIDletBridge.getCurrentMIDlet() instanceof Start); i++)
        Thread.sleep(100);
      midlet = (Start)MIDletBridge.getCurrentMIDlet();
      for(int i = 0; i < 100 && midlet.display.getCurrent() != midlet.mainForm; i++)
        Thread.sleep(100);
    }
    return midlet;
  }
}
