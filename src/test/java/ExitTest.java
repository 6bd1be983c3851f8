import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Title item 5: "正在退出游戏" shows (state 19), then GameMIDlet.exitGame destroys the MIDlet. The
 * host answers notifyDestroyed by starting its launcher in place of the game; the JVM goes on.
 * A class of its own, since nothing runs after it.
 */
public class ExitTest extends GameTest {
   @Test
   public void exitShowsTheMessageThenEndsTheMidlet() {
      toTitleMenu();
      press(-3);
      assertEquals(5, MainCanvas.menuIndex);
      press(53);
      assertEquals(19, MainCanvas.currentState);
      Image screen = Image.createImage(240, 320);
      canvas.paint(screen.getGraphics());
      // The message is white text outlined in red, centred on x 120 from y 60 (the font smooths
      // its edges, so near colours count).
      int[] row = new int[240 * 20];
      screen.getRGB(row, 0, 240, 0, 60, 240, 20);
      boolean white = false;
      boolean red = false;
      for (int i = 0; i < row.length; ++i) {
         white |= (row[i] & 0xC0C0C0) == 0xC0C0C0;
         red |= (row[i] & 0xC0C0C0) == 0xC00000;
      }
      assertTrue(white && red);
      assertTrue(MIDletBridge.getCurrentMIDlet() == GameMIDlet.instance);
      frames(8);
      assertTrue(MIDletBridge.getCurrentMIDlet() == GameMIDlet.instance);
      frames(1);
      assertFalse(MIDletBridge.getCurrentMIDlet() == GameMIDlet.instance);
   }
}
