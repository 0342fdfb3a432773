/*
 * A text box that asks for a path, accepting up to 50 characters of any input, and returns to the
 * MainForm that opened it. OK passes the entered text to parent.insertRes and then switches back,
 * while Cancel switches back without passing anything.
 */
package lordetix;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class TextInput extends TextBox implements CommandListener {

    private Command CMD_OK     = new Command("OK",     Command.OK,     1);
    private Command CMD_CANCEL = new Command("Cancel", Command.CANCEL, 1);


    private MainForm parent;
    private Display  display;

    public TextInput(String text, MainForm parent, Display display){
          super("Enter path for new resurs :",text,50,TextField.ANY);
          this.parent=parent;
          this.display=display;
          addCommand(CMD_OK);
          addCommand(CMD_CANCEL);
          setCommandListener(this);
    }

    /**
     * Commands are matched by identity against this instance's own Command objects, and any other
     * command is ignored.
     */
    public void commandAction(Command c, Displayable d) {
        if (c == CMD_OK){
          parent.insertRes(this.getString());
          display.setCurrent(parent);
        }
        else if (c == CMD_CANCEL)
            display.setCurrent(parent);
    }
}
