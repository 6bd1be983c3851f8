import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Starts GameMIDlet the way the host does, in MicroEmulator's Headless with the MIDlet on the
 * system class loader, and waits until MainCanvas passes the splash, second splash, loading screen
 * and intro and reaches the title menu (state 2). The intro waits for a key (state 0).
 */
public class StartTest {
   @Test
   public void reachesTitleMenu() throws Exception {
      System.setProperty("java.awt.headless", "true");
      org.microemu.app.Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "GameMIDlet"});
      long end = System.currentTimeMillis() + 60000;
      while (MainCanvas.currentState != 2 && System.currentTimeMillis() < end) {
         if (MainCanvas.currentState == 0) {
            MainCanvas.instance.keyPressed(53);
         }
         Thread.sleep(100);
      }
      assertEquals(2, MainCanvas.currentState);
   }
}
