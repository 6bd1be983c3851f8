import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the host starts. It shows the one MainCanvas and drives its frames: MainCanvas has
 * no loop of its own, and each paint advances the current screen by one frame, so a thread
 * repaints it about 12 times a second while the MIDlet is active.
 */
public class GameMIDlet extends MIDlet implements Runnable {
   static GameMIDlet instance;
   MainCanvas canvas;
   Thread loop;

   public GameMIDlet() {
      instance = this;
   }

   protected void startApp() {
      if (this.canvas == null) {
         this.canvas = new MainCanvas();
      }

      Display.getDisplay(this).setCurrent(this.canvas);
      this.loop = new Thread(this);
      this.loop.start();
   }

   public void run() {
      while (this.loop == Thread.currentThread()) {
         long start = System.currentTimeMillis();
         this.canvas.repaint();
         this.canvas.serviceRepaints();
         try {
            Thread.sleep(Math.max(10, 83 - (System.currentTimeMillis() - start)));
         } catch (InterruptedException e) {
         }
      }
   }

   protected void pauseApp() {
      this.loop = null;
   }

   protected void destroyApp(boolean unconditional) {
      this.loop = null;
   }

   public static void exitGame() {
      instance.destroyApp(true);
      instance.notifyDestroyed();
   }
}
