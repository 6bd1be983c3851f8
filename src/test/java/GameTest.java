import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;

/**
 * Starts GameMIDlet once in MicroEmulator's headless host, stops its frame thread (pauseApp) and
 * then runs the frames from the test: each frame() is one paint of MainCanvas, as the thread does.
 * Surefire gives every test class a JVM of its own, so each class starts from the splash.
 */
public abstract class GameTest {
   static MainCanvas canvas;
   static Game game;
   static Graphics g;

   interface Condition {
      boolean holds();
   }

   @BeforeClass
   public static void startGame() throws Exception {
      System.setProperty("java.awt.headless", "true");
      org.microemu.app.Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "GameMIDlet"});
      while (GameMIDlet.instance == null || GameMIDlet.instance.loop == null) {
         Thread.sleep(20);
      }
      Thread loop = GameMIDlet.instance.loop;
      GameMIDlet.instance.pauseApp();
      loop.join();
      canvas = MainCanvas.instance;
      game = canvas.game;
      g = Image.createImage(240, 320).getGraphics();
   }

   static void frames(int n) {
      for (int i = 0; i < n; ++i) {
         canvas.paint(g);
      }
   }

   /** Runs frames until the condition holds, at most max of them; returns whether it held. */
   static boolean until(Condition c, int max) {
      for (int i = 0; i < max; ++i) {
         if (c.holds()) {
            return true;
         }
         canvas.paint(g);
      }
      return c.holds();
   }

   static void press(int key) {
      canvas.keyPressed(key);
      canvas.paint(g);
      canvas.keyReleased(key);
   }

   /** From the splash (or anywhere) to the title menu, through the screens a player sees. */
   static void toTitleMenu() {
      until(() -> { if (MainCanvas.currentState != 2) canvas.keyPressed(53); return MainCanvas.currentState == 2; }, 400);
   }
}
