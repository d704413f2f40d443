// Stands in for the browser and the page's script: it hosts Favorite as an applet in a window,
// as a browser would, then calls setPath, setOrder and save, as the page's script would.
// xvfb-run -a java -cp target/classes examples/AppletHost.java <folder> <page file> <icon path> <true|false>
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class AppletHost {
   public static void main(String[] args) {
      Favorite applet = new Favorite();
      Frame frame = new Frame("Favorite");
      frame.add(applet);
      frame.setSize(320, 200);
      frame.addWindowListener(new WindowAdapter() {
         public void windowClosing(WindowEvent e) {
            System.exit(0);
         }
      });
      applet.init();
      applet.start();
      frame.setVisible(true);
      applet.setPath(args[2]);
      applet.setOrder(Boolean.parseBoolean(args[3]));
      applet.save(args[0], args[1]);
   }
}
