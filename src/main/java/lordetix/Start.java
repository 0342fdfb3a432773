/*
 * A MIDlet entry point that holds the Display, a shared DataManager and the app's screens, and
 * switches between them. startApp creates the data manager, shows a splash form with an image,
 * then builds and shows MainForm. The other show methods build or reuse forms, and both exit paths
 * save through MainForm before ending the MIDlet.
 */
package lordetix;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.Spacer;
import javax.microedition.midlet.MIDlet;

public class Start extends MIDlet {
        /**
         * Set by the constructor so that the static quitApp can reach the running MIDlet. quitApp
         * clears it afterwards, so it can only run once.
         */
        private static Start instance;
	public 	Display display;
	public	MainForm mainForm;
        public 	FilterForm filterForm; 
        public	BrowsForm browsForm;
            
        public 	Form splashForm;
        public  DataManager oGlobal;
                  
  	public Start() {            
	        instance=this; 	
        }
	  
    public void startApp() {
         
          oGlobal=new DataManager();
          display=Display.getDisplay(this);
          splashForm = new Form("SmartItems");             
              
          // A missing or unreadable image is ignored, which leaves the splash form with only its
          // title.
          try {
               Image img = Image.createImage("/res/pic.png");
               // Vertical padding to roughly centre the image: a form height of 300 gives
               // (300-100)/2 = 100. Heights up to 101 give 0 or less, so no spacer is added.
               int nSpacer = (splashForm.getHeight()-100) / 2;
               if (nSpacer > 0) {
                  Spacer sItem = new Spacer(10,nSpacer);
                  sItem.setLayout(Item.LAYOUT_NEWLINE_AFTER);
                  splashForm.append(sItem);
               }
               
               ImageItem imgItem = new ImageItem(null,img,Item.LAYOUT_CENTER,null);
               splashForm.append(imgItem);
             } catch (Exception exc) {}
                  
            // The splash is requested before MainForm is built, and MainForm then replaces it as
            // the current screen.
            display.setCurrent(splashForm);
            
            mainForm=new MainForm(this);
            display.setCurrent(mainForm);
            

    }

    public void pauseApp() {    
    }

    public void destroyApp(boolean unconditional) {
        // This depends on startApp having created mainForm. It saves on every destroy, whether
        // conditional or not.
        mainForm.saveRecordStore();
    }

    public static void quitApp() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance=null;
    }
	  
    public void showMain() {
        display.setCurrent(mainForm);
    }
  
    public void showBrows() {
         if (oGlobal.getName()=="")
          return;
        // The first call only constructs BrowsForm, and later calls refresh it with -1. Neither
        // branch calls setCurrent here.
        if (browsForm==null) 
           browsForm=new BrowsForm(this);
       else 
           {
            browsForm.refresh(-1);
           }
    }
  	
    public void showFilter() {
        if (oGlobal.getName()=="")
            return;
        if (filterForm==null) {
          filterForm=new FilterForm(this);
        }
        display.setCurrent(filterForm);
    }
    public void showQuery() {
        if (oGlobal.getName()=="")
            return;
        // A new QueryForm is built on every call, unlike the cached filter and browse forms.
        QueryForm query = new QueryForm(this);
        display.setCurrent(query);
    }

    public void exit() {
        destroyApp(false);
        notifyDestroyed();
    }
}
