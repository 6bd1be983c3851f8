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

   /** The controlled character. */
   static Actor player() {
      return game.sprites[Game.playerIndex];
   }

   /** Runs frames, closing dialogs, until play runs with no event; returns whether it does. */
   static boolean play() {
      return until(() -> { if (MainCanvas.currentState == 10) press(53); return MainCanvas.currentState == 7 && !game.active; }, 3000);
   }

   /** Unless in play, a new game from the title menu's second item (the first one continues a save); then play. */
   static boolean toPlay() {
      if (MainCanvas.currentState != 7) {
         toTitleMenu();
         until(() -> { if (MainCanvas.menuIndex != 1) press(-4); return MainCanvas.menuIndex == 1; }, 10);
         press(53);
      }
      return play();
   }

   /** Enters a stage with the game's own stage change (a new game first if not in play), then play. */
   static void enter(int stage, int from) {
      toPlay();
      game.enterStage((byte) stage, (byte) from);
      play();
   }

   /** Holds a direction (pressing it again whenever the character stands, closing dialogs) until c holds or 400 frames pass. */
   static boolean walk(int key, Condition c) {
      boolean held = until(() -> { if (MainCanvas.currentState == 10) press(53); else if (player().state == 5) canvas.keyPressed(key); return c.holds(); }, 400);
      canvas.keyReleased(key);
      frames(2);
      return held;
   }

   /** Presses a direction once and keeps it down until c holds or max frames pass. */
   static boolean walkUntil(int key, Condition c, int max) {
      canvas.keyPressed(key);
      boolean held = until(c, max);
      canvas.keyReleased(key);
      frames(1);
      return held;
   }

   /** Holds a key for n frames. */
   static void hold(int key, int n) {
      canvas.keyPressed(key);
      frames(n);
      canvas.keyReleased(key);
      frames(2);
   }

   /** Key 0 (whenever the character stands) until the given member leads; returns that member. */
   static Actor lead(int index) {
      until(() -> { if (Game.playerIndex != index && player().state == 5) { press(48); frames(12); } return Game.playerIndex == index; }, 100);
      return player();
   }
}
