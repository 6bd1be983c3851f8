/*
 * Runs the whole game screen as a state machine: currentState picks what paint draws each frame
 * and how keyPressed reacts, and setState switches state while recording previousState and zeroing
 * menuIndex. menuIndex is both the highlighted item in menu states and a per-state frame counter
 * for timed screens such as loading, exit, return and dialog boxes. Most drawing goes through
 * Collision as queued commands with a depth, which paint sorts by depth and renders at the end of
 * every frame. Dialog text from dialogLines is revealed one character per frame two lines at a
 * time. Game progress is written to and read back from a record store as a single record.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Full-screen canvas; the constructor stores itself in the static instance before creating the
 * Game, so code run while the Game is built already sees this canvas there.
 */
public final class MainCanvas extends Canvas {
   public static byte bootFlag = 0;
   /**
    * Logical screen size used for full-screen fills and to size the wave grid: 240 / 8 columns
    * gives 30-pixel cells, and 320 / 30 + 1 gives 11 rows.
    */
   public static final int SCREEN_WIDTH = 240;
   public static final int SCREEN_HEIGHT = 320;
   /**
    * Built in the static initializer; SMALL_FONT is the one set on the Graphics before each block
    * of text.
    */
   protected static final Font SMALL_FONT;
   protected static final Font MEDIUM_FONT;
   protected static final Font LARGE_FONT;
   /**
    * Negative values are device navigation and soft-key codes. keyPressed switches on the literal
    * numbers rather than these names, so changing a value here does not change key handling.
    */
   public static final int KEY_UP = -1;
   public static final int KEY_DOWN = -2;
   public static final int KEY_LEFT = -3;
   public static final int KEY_RIGHT = -4;
   public static final int KEY_OK = -6;
   public static final int KEY_SOFT_RIGHT = -7;
   public static final int KEY_FIRE = -5;
   public static final int KEY_SOFT_LEFT = -11;
   /**
    * Digit and symbol keys use their ASCII codes, so '0' is 48 and '5' (the common select key in
    * keyPressed) is 53.
    */
   public static final byte KEY_0 = 48;
   public static final byte KEY_1 = 49;
   public static final byte KEY_2 = 50;
   public static final byte KEY_3 = 51;
   public static final byte KEY_4 = 52;
   public static final byte KEY_5 = 53;
   public static final byte KEY_6 = 54;
   public static final byte KEY_7 = 55;
   public static final byte KEY_8 = 56;
   public static final byte KEY_9 = 57;
   public static final byte KEY_STAR = 42;
   public static final byte KEY_POUND = 35;
   /**
    * paint and keyPressed switch on the raw numbers, not on these names, so trace a screen by its
    * number; the number 12 has no constant.
    */
   protected static final byte STATE_INTRO_1 = -3;
   protected static final byte STATE_INTRO_2 = -2;
   protected static final byte STATE_INTRO_3 = -1;
   protected static final byte STATE_TITLE = 0;
   protected static final byte STATE_STORY = 1;
   protected static final byte STATE_MENU_MAIN = 2;
   protected static final byte STATE_SETTINGS = 3;
   protected static final byte STATE_GAME_MENU = 4;
   protected static final byte STATE_MAP_MENU = 5;
   protected static final byte STATE_CREDITS = 6;
   protected static final byte STATE_GAMEPLAY = 7;
   protected static final byte STATE_TRANSITION = 8;
   protected static final byte STATE_PAUSED = 9;
   protected static final byte STATE_CUTSCENE = 10;
   protected static final byte STATE_DIALOG = 11;
   protected static final byte STATE_SOUND_MENU = 13;
   protected static final byte STATE_ENERGY = 14;
   protected static final byte STATE_BATTLE = 15;
   protected static final byte STATE_WIN = 16;
   protected static final byte STATE_LOSE = 17;
   protected static final byte STATE_HELP_TEXT = 18;
   protected static final byte STATE_ITEM_USE = 19;
   protected static final byte STATE_LOADING = 20;
   protected static final byte STATE_WATER = 21;
   protected static final byte STATE_LIGHT = 22;
   protected static final byte STATE_LEVEL_START = 23;
   protected static final byte STATE_TOWN = 24;
   protected static final byte STATE_UNUSED_25 = 25;
   protected static final byte STATE_HELP = 26;
   protected static final byte STATE_ABOUT = 27;
   protected static final byte STATE_RETURN = 28;
   protected static final byte STATE_SAVE = 29;
   /**
    * previousState changes only through setState; the direct assignment to currentState when
    * pausing from gameplay leaves both previousState and menuIndex as they were.
    */
   static byte currentState;
   static byte previousState;
   /**
    * Highlighted item in menu states and a frame counter in loading, exit, return and dialog
    * states; setState resets it to 0 so each state starts at item 0 and frame 0.
    */
   static int menuIndex;
   static int totalTicks;
   static boolean firstRun;
   public static int score;
   /**
    * Toggled by any direction or OK key in states 4 and 29; the sound screens then play or stop
    * the sound on every frame according to this flag.
    */
   public static boolean soundEnabled;
   /**
    * Created last in the constructor; nearly every gameplay state draws and updates through it.
    */
   Game game;
   SoundManager soundManager;
   static MainCanvas instance;
   int touchX;
   int touchY;
   /**
    * Twelve four-byte regions passed to Collision.drawRegion with image 50. The title screen
    * indexes this array directly with menuIndex, so menuIndex must stay in 0..5 there, which the
    * wrap in keyPressed state 2 keeps.
    */
   byte[][] buttonRects;
   /**
    * Drives the cursor jitter in drawCursorFrame; it cycles 0..9 and resets to 0 after 9.
    */
   byte animFrame;
   /**
    * Eighteen entries shown four per page by drawMapMenu: (18 - 1) / 4 + 1 gives 5 pages, and the
    * last page holds only entries 16 and 17.
    */
   private static final String[] mapMenuItems = new String[]{"\u65b9\u5411\u4e0a\u952e", "\u5411\u4e0a\u79fb\u52a8",
           "\u65b9\u5411\u4e0b\u952e", "\u5411\u4e0b\u79fb\u52a8", "\u65b9\u5411\u5de6\u952e",
           "\u5411\u5de6\u79fb\u52a8", "\u65b9\u5411\u53f3\u952e", "\u5411\u53f3\u79fb\u52a8", "OK\u952e",
           "\u53d1\u52a8\u6280\u80fd", "\u952e\u76d81\u53f7\u952e", "\u62163\u53f7\u952e", "\u5207\u6362\u6280\u80fd",
           "\u952e\u76d80\u53f7\u952e", "\u5207\u6362\u89d2\u8272", "\u53f3\u8f6f\u952e", "\u9000\u51fa\u8fd0\u6c34",
           "\u72b6\u6001"};
   /**
    * Flipped on every drawMapMenu frame so the page arrows alternate between two colors.
    */
   boolean blinkOn;
   /**
    * Set by the select key in state 3; drawMainMenu then plays its closing frames and only acts on
    * menuIndex once they end.
    */
   boolean actionPressed;
   /**
    * Set when the main menu opens its second or third item; drawTitleMenu sends the way back to
    * state 3 while it is set, and drawReturnScreen clears it.
    */
   boolean returnToMainMenu;
   /**
    * Frame step of the main-menu animation: 0..4 are growing or shrinking frames, and from 5 on
    * the menu is fully open.
    */
   byte animStep;
   /**
    * Sine of 0, 10, ..., 90 degrees scaled by 1000; sinDegrees and cosDegrees read only these ten
    * entries.
    */
   int[] sinTable;
   /**
    * Frames since the intro began; it drives the slide of the three title images and gates the key
    * that leaves state 0.
    */
   int introFrame;
   /**
    * Step of slideInPanel, running 0..13 and reset to 0 when the panel finishes.
    */
   byte scrollIndex;
   /**
    * Five regions of image 53 for the dialog box: rows 1..3 are drawn while the box opens or
    * closes, row 4 is the full box drawn while text shows, and row 0 is all zeros. sliderOffsets
    * holds the x and y shift for the same row.
    */
   short[][] sliderRects;
   byte[][] sliderOffsets;
   /**
    * Step into the six-entry frame order of drawAnimatedSprite.
    */
   byte pageFrame;
   /**
    * Built-in dialog table indexed by dialogId; loadDialogs replaces the whole array with strings
    * read from a resource.
    */
   public static String[] dialogLines = new String[]{"\u4eac\u57ce\u7684\u767e\u59d3\u90fd\u5f80\u5916\u5730\u642c\u8fc1\uff0c\u770b\u6765\u707e\u60c5\u8d8a\u6765\u8d8a\u4e25\u91cd\u4e86!",
           "\u8fde\u6cd5\u529b\u9ad8\u5f3a\u7684\u674e\u9053\u957f\u90fd\u5bf9\u6b64\u6beb\u65e0\u529e\u6cd5\u2026",
           "\u761f\u75ab\u521a\u904f\u5236\u6563\u64ad\uff0c\u6c34\u707e\u5c31\u63a5\u8e35\u800c\u81f3\u2026\u96be\u9053\u82cd\u5929\u771f\u5fcd\u89c1\u5929\u4e0b\u9ece\u6c11\u98a0\u6c9b\u6d41\u79bb\u3001\u60b2\u82e6\u751f\u8ba1\u5417\uff1f",
           "\u4e8c\u7687\u5b50\u8bf4\u8fc7\u2026\u94ed\u8f69\u4f60\u662f\u4e0a\u82cd\u9009\u4e2d\u7684\u771f\u9f99\u5929\u5b50\uff0c\u5176\u4ed6\u4eba\u5f53\u7687\u5e1d\u7684\u8bdd\uff0c\u5929\u707e\u4eba\u7978\u5c31\u4f1a\u63a5\u8e35\u800c\u81f3\u7684\uff01",
           "\uff08\u6c14\u6124\uff09\u90a3\u662f\u4ed6\u7684\u63a8\u6258\u4e4b\u8f9e\uff01\u4ed6\u5904\u4e8b\u4ec1\u4e49\u5bbd\u5927\uff0c\u8fd9\u6c5f\u5c71\u7531\u4ed6\u6765\u5750\u662f\u518d\u5408\u9002\u4e0d\u8fc7\u7684\u4e86\uff0c\u800c\u6211\u6027\u683c\u6563\u6f2b\u60ef\u4e86\uff0c\u81ea\u4e5f\u53d7\u4e0d\u4e86\u90a3\u4e48\u591a\u7684\u7ea6\u675f\uff0c\u8fd9\u5e1d\u738b\u4e4b\u5ea7\u8fd8\u662f\u7b97\u4e86\u3002",
           "\u5c31\u662f\uff01\u94ed\u8f69\uff0c\u4f60\u90a3\u4e2a\u7687\u5f1f\u8981\u662f\u771f\u95f2\u4e86\u6ca1\u4e8b\u505a\uff0c\u53ef\u662f\u4f1a\u5929\u5929\u7f20\u7740\u73b2\u73d1\u7684\uff01\u4f60\u6ca1\u770b\u89c1\u4ed6\u7684\u90a3\u79cd\u773c\u795e\u5462\uff01",
           "\u73b0\u5728\u662f\u8c08\u8fd9\u4e9b\u4e8b\u60c5\u7684\u65f6\u5019\u5417\uff1f\u4e8f\u4f60\u4eec\u8fd8\u6000\u7740\u62ef\u6551\u9ece\u6c11\u7684\u5fc3\u601d\uff0c\u73b0\u5728\u803d\u8bef\u4e4b\u6025\u662f\u627e\u51fa\u9000\u53bb\u5927\u6c34\u7684\u529e\u6cd5\u554a\uff1f\u51fa\u884c\u524d\u674e\u9053\u957f\u8fd8\u7279\u610f\u6559\u6211\u4e86\u3010\u884d\u6c34\u5492\u3011\u3002",
           "\u504f\u5fc3\u7684\u674e\u9053\u957f\uff0c\u4ec0\u4e48\u90fd\u4e0d\u6559\u6211\u3002\u603b\u4e4b\uff0c\u5148\u53bb\u5bab\u4e2d\u627e\u94ed\u8f69\u7684\u53ef\u6076\u7687\u5f1f\u5427\uff0c\u95ee\u95ee\u4ed6\u6709\u5173\u592a\u5e08\u7684\u4e8b\u60c5\u3002",
           "\u6069\uff0c\u674e\u9053\u957f\u8bf4\u8fd9\u6b21\u707e\u60c5\u662f\u5728\u592a\u5e08\u5931\u8e2a\u4e4b\u540e\u7acb\u5373\u51fa\u73b0\u7684\uff0c\u8fd9\u91cc\u9762\u5b9a\u6709\u8e4a\u8df7\u2026\u5e94\u8be5\u8ddf\u592a\u5e08\u8131\u4e0d\u4e86\u5173\u7cfb\u3002",
           "\u73b2\u73d1\u6e38\u620f\u8bb2\u5ea7\u57fa\u7840\u8bb2\u4e09\u4eba\u7ec4\u961f\u65f6\u5019\uff0c\u952e\u76d80\u53f7\u952e\u53ef\u4ee5\u5207\u6362\u5f53\u524d\u63a7\u5236\u7684\u89d2\u8272\uff0c1\u53f7\u952e\u62163\u53f7\u952e\u53ef\u4ee5\u5207\u6362\u5f53\u524d\u89d2\u8272\u7684\u6280\u80fd\uff0c5\u53f7\u952e\u65bd\u5c55\u5f53\u524d\u6280\u80fd\u3002\u6bcf\u4e2a\u89d2\u8272\u90fd\u6709\u81ea\u5df1\u7279\u6b8a\u7684\u6280\u80fd\u3002",
           "\u73b2\u73d1\u6e38\u620f\u8bb2\u5ea7\u7b2c\u4e00\u8bb2\u5f53\u9760\u8fd1\u7a7a\u7bb1\u5b50\u5e76\u4e14\u51fa\u73b0\u63d0\u793a\u540e\uff0c\u6309\u952e\u76d85\u53f7\u952e\u53ef\u4ee5\u6276\u4f4f\u7bb1\u5b50\uff0c\u6276\u4f4f\u7bb1\u5b50\u540e\u53ef\u4ee5\u6309\u65b9\u5411\u952e\u62d6\u62c9\u7bb1\u5b50\u6216\u518d\u6309\u4e0b5\u53f7\u952e\u677e\u5f00\u7bb1\u5b50\u3002\u6ce8\u610f\uff1a\u6bcf\u4e2a\u7bb1\u5b50\u90fd\u6709\u81ea\u5df1\u53ef\u79fb\u52a8\u7684\u8303\u56f4\u3002\u961f\u4f0d\u4e2d\u53ea\u6709\u4e00\u4e2a\u4eba\u65f6\uff0c\u53ea\u80fd\u63a8\u52a8\u7a7a\u7bb1\u5b50\uff1b\u4e24\u4e2a\u4eba\u65f6\uff0c\u53ef\u4ee5\u63a8\u52a8\u534a\u6ee1\u6c34\u7684\u7bb1\u5b50\uff1b\u4e09\u4e2a\u4eba\u65f6\u53ef\u4ee5\u63a8\u52a8\u6ee1\u6c34\u7bb1\u5b50\u3002",
           "\u73b2\u73d1\u6e38\u620f\u8bb2\u5ea7\u7b2c\u4e8c\u8bb2\u5149\u4e4b\u7403\u5728\u88ab\u5149\u5c5e\u6027\u9b54\u6cd5\u51fb\u4e2d\u81ea\u52a8\u6253\u5f00\uff0c\u6240\u63a7\u5236\u7684\u6805\u680f\u81ea\u52a8\u964d\u4e0b\u3002\u5510\u5c0f\u6bc5\u7684\u6b66\u5668\u5e26\u6709\u5149\u5c5e\u6027\u3002",
           "\u73b2\u73d1\u6e38\u620f\u8bb2\u5ea7\u7b2c\u4e09\u8bb2\u94ed\u8f69\u62e5\u6709\u3010\u5149\u4e4b\u955c\u3011\u6280\u80fd\uff0c\u5c5e\u4e8e\u5149\u5c5e\u6027\u9b54\u6cd5\uff0c\u53ef\u4ee5\u6253\u5f00\u8f83\u8fdc\u5904\u7684\u5149\u4e4b\u7403",
           "\u73b2\u73d1\u6e38\u620f\u8bb2\u5ea7\u7b2c\u56db\u8bb2\u6728\u5934\u6309\u94ae\u9700\u8981\u4e00\u4e2a\u4eba\u7684\u91cd\u91cf\u8e29\u7740\u5c31\u53ef\u4ee5\u5f00\u542f\uff0c\u7a7a\u7bb1\u5b50\u53ef\u4ee5\u4ee3\u66ff\u4e00\u4e2a\u4eba\u7684\u91cd\u91cf\uff1b\u77f3\u5934\u6309\u94ae\u9700\u8981\u4e24\u4e2a\u4eba\u7684\u91cd\u91cf\u624d\u53ef\u4ee5\u5f00\u542f\uff0c\u534a\u6ee1\u6c34\u7bb1\u5b50\u53ef\u4ee5\u4ee3\u66ff\u4e24\u4e2a\u4eba\u7684\u91cd\u91cf\uff1b\u91d1\u5c5e\u6309\u94ae\u5fc5\u987b\u8981\u4e09\u4e2a\u4eba\u8e29\u7740\u6216\u6ee1\u6c34\u7bb1\u5b50\u538b\u7740\u624d\u80fd\u5f00\u542f\u3002",
           "\u73b2\u73d1\u6e38\u620f\u8bb2\u5ea7\u7b2c\u4e94\u8bb2\u5343\u4e07\u522b\u8bd5\u56fe\u7528\u624b\u53bb\u63a8\u5c16\u523a\u7bb1\u5b50\uff0c\u751a\u81f3\u8fde\u9760\u7684\u592a\u8fd1\u90fd\u4f1a\u88ab\u523a\u4f24\u5230\u3002\u5510\u5c0f\u6bc5\u62e5\u6709\u3010\u6c14\u65cb\u9556\u3011\u6280\u80fd\uff0c\u53ef\u4ee5\u8fdc\u8ddd\u79bb\u63a8\u52a8\u7a7a\u7684\u7bb1\u5b50\uff0c\u5305\u62ec\u65e0\u6cd5\u8fd1\u8eab\u7684\u5c16\u523a\u7bb1\u5b50\u3002\u4f5c\u4e3a\u796d\u53f8\u7684\u6211\uff0c\u53ef\u4ee5\u65bd\u5c55\u3010\u8840\u7075\u6280\u3011\uff0c\u5feb\u901f\u7684\u6062\u590d\u4f24\u53e3\u3002",
           "\u73b2\u73d1\u6e38\u620f\u8bb2\u5ea7\u7b2c\u516d\u8bb2\u674e\u9053\u957f\u6559\u7ed9\u6211\u7684\u3010\u884d\u6c34\u5492\u3011\u53ef\u4ee5\u5728\u4e00\u5b9a\u8303\u56f4\u4e4b\u5185\u642c\u8fd0\u5c11\u91cf\u6c34\u3002\u6c34\u9053\u3001\u6c34\u5751\u3001\u7bb1\u5b50\u91cc\u9762\u7684\u6c34\u90fd\u53ef\u4ee5\u642c\u8fd0\u3002\u8fdb\u5165\u642c\u6c34\u72b6\u6001\u65f6\u6309\u4e0bRS\u952e\u53ef\u4ee5\u9000\u51fa\u642c\u6c34\u72b6\u6001\u3002",
           "\u795e\u2026\u795e\u8c15\u3002\u6211\u611f\u89c9\u4e86\u5b83\u5728\u53ec\u5524\u6211\u3002",
           "\u73b2\u73d1\u5b66\u4f1a\u4e86\u65b0\u6280\u80fd\u4e00\u7ea7\u3010\u51b0\u6676\u9a6d\u3011\uff0c\u53ef\u4ee5\u5728\u6c34\u9762\u4e0a\u6216\u8005\u6ee1\u6c34\u7684\u6c34\u5751\u8868\u9762\u5236\u9020\u4e24\u5757\u51b0\u5c42\u4f9b\u961f\u4f0d\u901a\u8fc7\uff0c\u540c\u6837\u4e5f\u53ef\u4ee5\u4f7f\u7bb1\u5b50\u901a\u8fc7\u3002",
           "\u5f53\u524d\u89d2\u8272\u4e3a\u73b2\u73d1\uff0c\u5e76\u4e14\u7d27\u8d34\u6c34\u57df\uff0c\u53f3\u4e0b\u89d2\u51fa\u73b0\u63d0\u793a\u65f6\uff0c\u6309\u4e0b\u952e\u76d85\u53f7\u952e\u6216\u5bfc\u822aOK\u952e\u53ef\u4ee5\u65bd\u5c55\u3010\u51b0\u6676\u9a6d\u3011\u3002",
           "\u6c34\u5751\u52a0\u6ee1\u6c34\u4e4b\u540e\u53ef\u4ee5\u65bd\u5c55\u3010\u51b0\u6676\u9a6d\u3011\u3002",
           "\u5fc3\u77f3\u53ef\u4ee5\u589e\u52a0\u5f53\u524d\u89d2\u8272\u7684\u6700\u5927\u751f\u547d\u503c\uff0c\u6bcf\u4f4d\u4e3b\u89d2\u7684\u751f\u547d\u503c\u4e0a\u9650\u4e3a6\u3002",
           "--\u6e38\u620f\u5df2\u4fdd\u5b58----\u4f53\u529b\u5df2\u6062\u590d--",
           "\u554a\uff1f\u9f99\u4e4b\u5973\uff1f", "\u54ea\u91cc\uff1f\u54ea\u91cc\u6709\u9f99\u4e4b\u5973\uff1f",
           "\u2026\u6821\u5c09\u5927\u4eba\uff0c\u8fd9\u4f4d\u662f\u6211\u7684\u597d\u53cb\uff0c\u73b2\u73d1\u3002",
           "\u2026\u6bbf\u4e0b\uff01\u60a8\u8fd9\u662f\u53bb\u54ea\u513f\uff1f",
           "\u6211\u8fd9\u662f\u53bb\u51fa\u5bab\u8ffd\u6355\u524d\u592a\u5e08\u3002",
           "\u592a\u5b50\u6bbf\u4e0b\uff0c\u965b\u4e0b\u4e5f\u65f6\u5e38\u601d\u5ff5\u4e8e\u4f60\uff0c\u5e76\u5429\u5490\u4e0b\u6765\uff0c\u6ca1\u6709\u4ed6\u7684\u624b\u8c15\uff0c\u4efb\u4f55\u4eba\u4e0d\u5f97\u653e\u60a8\u79bb\u5f00\u7687\u5bab\u2026",
           "\u53ef\u6076\uff01\u6211\u5c31\u77e5\u9053\u4f60\u90a3\u7687\u5f1f\u6ca1\u6309\u4ec0\u4e48\u597d\u5fc3\u3002",
           "\u5509\uff0c\u7b97\u4e86\uff0c\u6bd5\u7adf\u4ed6\u4e5f\u662f\u6211\u7687\u5f1f\uff0c\u6211\u4eec\u4e34\u8d70\u4e4b\u524d\u5148\u53bb\u770b\u770b\u4ed6\u5427\uff01",
           "\u8c22\u6bbf\u4e0b\u6210\u5168\u5974\u624d\uff0c\u965b\u4e0b\u4e00\u5b9a\u4f1a\u5f88\u9ad8\u5174\u7684\uff0c\u4ed6\u73b0\u5728\u5c31\u5728\u5bab\u4e2d\u3002\u6211\u5148\u8d70\u4e00\u6b65\uff0c\u8fd9\u5c31\u53bb\u7ed9\u965b\u4e0b\u62a5\u4e2a\u559c\u8baf\u3002",
           "\u5927\u4f19\u90fd\u8bf4\u8fd9\u5927\u6c34\u662f\u592a\u5e08\u62db\u81f4\u7684\uff01",
           "\u8fd9\u6c34\u707e\u4e0d\u4f46\u6bc1\u4e86\u4ffa\u5bb6\u7cca\u53e3\u7684\u7530\u5730\uff0c\u8fd8\u51b2\u8de8\u4e86\u6211\u7684\u5c4b\u5b50\uff01",
           "\u761f\u75ab\u521a\u521a\u8fc7\u53bb\uff0c\u8fd9\u5927\u6c34\u53c8\u6765\u4e86\uff01\u5509\u2026\u4eba\u95f4\u60e8\u5267\u554a\uff01",
           "\u6bbf\u4e0b\uff0c\u60a8\u5c31\u53d1\u53d1\u6148\u60b2\u6551\u6551\u6211\u4eec\u5427\u3002",
           "\u6574\u6574\u4e24\u4e2a\u6708\u7684\u5927\u96e8\u554a\uff0c\u7530\u5730\uff0c\u751a\u81f3\u4e00\u4e9b\u767e\u59d3\u7684\u5c4b\u820d\u90fd\u5df2\u7ecf\u6df9\u6ca1\u6389\u4e86\u3002",
           "\u6ca1\u6709\u965b\u4e0b\u7684\u547d\u4ee4\uff0c\u8c01\u4e0d\u80fd\u8fdb\u5165\u5730\u4e0b\u5bc6\u9053\u3002",
           "\u7687\u5144\u554a\uff01\u5be1\u4eba\u771f\u662f\u597d\u4e45\u6ca1\u89c1\u5230\u7687\u5144\u4e86\uff01\uff01",
           "\u4f5b\u53e3\u86c7\u5fc3\uff01\u53eb\u5f97\u8fd9\u4e48\u4eb2\u5207\uff0c\u8fd8\u4e0d\u77e5\u9053\u540e\u9762\u6709\u4ec0\u4e48\u9634\u635f\u7684\u62db\u5462\uff01\u8bf4\u8bf4\u4f60\u4e3a\u4ec0\u4e48\u628a\u6211\u4eec\u5708\u81f3\u6b64\u5730\u554a\uff1f",
           "\u5f53\u7136\u4e3a\u4e86\u6211\u5fc3\u4eea\u7684\u73b2\u73d1\u4e86\uff01\u7687\u5144\uff0c\u60f3\u4f60\u4e5f\u77e5\u9053\u6211\u6027\u60c5\u600e\u6837\uff0c\u5982\u7687\u5144\u613f\u610f\u820d\u5f03\u73b2\u73d1\uff0c\u90a3\u4e48\u6211\u613f\u7528\u8fd9\u4e5d\u4e94\u81f3\u5c0a\u6765\u6362\uff0c\u5982\u4f55\uff1f",
           "\u2026\u2026",
           "\u591f\u4e86\uff0c\u7687\u4f4d\u5c82\u662f\u513f\u620f\uff0c\u8fd9\u5173\u7cfb\u5929\u4e0b\u82cd\u751f\uff0c\u600e\u80fd\u8bf4\u6362\u5c31\u6362\u7684\uff01\u5982\u4eca\u592a\u5e08\u8d25\u8d70\uff0c\u4f46\u671d\u4e2d\u5c40\u52bf\u52a8\u8361\uff0c\u6b64\u65f6\u5982\u8ba9\u8fd9\u6c5f\u5c71\u4e00\u65e5\u65e0\u4e3b\u4f1a\u52a8\u6447\u4e09\u519b\u519b\u5fc3\uff0c\u90a3\u65f6\u5c31\u662f\u767e\u59d3\u75be\u82e6\u4e86\uff01",
           "\u6bbf\u4e0b\u6240\u8a00\u6781\u662f\uff01\u8fd8\u8bf7\u4e3b\u4e0a\u4e0e\u6bbf\u4e0b\u5171\u5546\u9000\u654c\u826f\u7b56\uff01",
           "\u6069\uff1f\u8fd9\u4e0d\u662f\u8d75\u516d\u4e48\uff0c\u60f3\u4e0d\u5230\u5728\u8fd9\u53ef\u4ee5\u89c1\u5230\u4f60\uff0c\u770b\u4f60\u7684\u7a7f\u7740\u5df2\u7ecf\u4e0d\u662f\u5f80\u65e5\u7684\u8fbe\u660c\u5144\u4e86\u5427",
           "\u54e6\uff0c\u8d75\u7231\u537f\u5c61\u7acb\u5947\u529f\uff0c\u73b0\u5df2\u662f\u62a4\u56fd\u5927\u5c06\u519b\u4e86\uff01",
           "\u8fbe\u660c\u5144\uff0c\u54e6\u2026\u2026\u4e0d\uff0c\u662f\u8d75\u5c06\u519b\uff0c\u4ee5\u540e\u4fdd\u5bb6\u536b\u56fd\u7684\u91cd\u8d23\u5c31\u9760\u5c06\u519b\u4e86\uff01",
           "\u8fd9\u5b88\u536b\u7586\u571f\u4e5f\u662f\u6211\u8f88\u4efd\u5185\u4e4b\u4e8b\uff0c\u5982\u4eca\u8499\u965b\u4e0b\u4fe1\u5f85\uff0c\u59d4\u4ee5\u91cd\u4efb\uff0c\u6211\u5b9a\u4e0d\u8f9c\u8d1f\u965b\u4e0b\u539a\u7231\uff01\u53ef\u73b0\u4e0b\u592a\u5e08\u63a7\u5236\u4e0b\u7684\u53db\u519b\u5df2\u7ecf\u903c\u8fd1\u7687\u5bab\u4e86\uff0c\u8fd8\u8bf7\u4e3b\u4e0a\u5429\u5490\u6211\u5982\u4f55\u9000\u654c\uff01",
           "\u94ed\u5b8f\uff0c\u5468\u592a\u5085\u73b0\u5728\u5728\u90a3\u91cc\uff1f",
           "\u5468\u592a\u5085\uff1f\u4ed6\u628a\u81ea\u5df1\u9501\u5728\u4e66\u658b\u91cc\u4e0d\u51fa\u6765\u5df2\u7ecf\u597d\u51e0\u5e74\u4e86\uff01\u7687\u5144\u4e3a\u4f55\u60f3\u8d77\u4ed6\uff1f",
           "\u8fd1\u65e5\u6211\u4e8e\u7761\u68a6\u4e2d\u5e38\u68a6\u89c1\u4ed6\u8001\u4eba\u5bb6\uff0c\u4e14\u674e\u9053\u957f\u4e5f\u548c\u6211\u8bf4\u8fc7\u6b64\u4eba\u53ef\u80fd\u4f1a\u7ed9\u6211\u4eec\u5f88\u5927\u7684\u5e2e\u52a9\uff0c\u6211\u4eec\u987b\u5c3d\u5feb\u627e\u5230\u4ed6\u3002",
           "\u8fd9\u51e0\u5e74\u90fd\u662f\u6bbf\u524d\u6821\u5c09\u8d1f\u8d23\u4ed6\u7684\u996e\u98df\u8d77\u5c45\uff0c\u4f60\u4eec\u8ba9\u4ed6\u5e26\u4f60\u4eec\u53bb\u5427\u3002\u4ed6\u5e94\u8be5\u5728\u5730\u4e0b\u5bc6\u9053\u5de1\u67e5\uff0c\u4f60\u4eec\u53bb\u770b\u770b\u5427\u3002",
           "\u5feb\u53bb\u627e\u6821\u5c09\u5427\uff0c\u7167\u987e\u597d\u73b2\u73d1\u3002",
           "\u6211\u4e00\u5b9a\u7167\u987e\u597d\u965b\u4e0b\uff0c\u4e0d\u8f9c\u8d1f\u965b\u4e0b\u7684\u539a\u7231\u3002",
           "\u770b\u89c1\u6821\u5c09\u5927\u4eba\u4e86\u5417\uff1f",
           "\u6821\u5c09\u5927\u4eba\u521a\u4e0b\u5bc6\u9053\u53bb\u4e86\u3002",
           "\u54e6\uff0c\u6211\u7b49\u5949\u965b\u4e0b\u7684\u547d\u4ee4\uff0c\u9a6c\u4e0a\u5f97\u627e\u5230\u6821\u5c09\u5927\u4eba\u3002",
           "\u662f\uff0c\u6bbf\u4e0b\uff01\u8fd9\u5bc6\u9053\u9519\u7efc\u590d\u6742\uff0c\u8bf7\u6bbf\u4e0b\u5c0f\u5fc3\u4e00\u4e9b\u3002",
           "\u5468\u592a\u5085\u6574\u5929\u5c06\u81ea\u5df1\u4e2a\u5173\u5728\u5c4b\u5185\uff0c\u6574\u6574\u4e09\u5e74\u4e86\uff0c\u4e0d\u77e5\u9053\u5728\u7814\u7a76\u4ec0\u4e48\u3002",
           "\u5510\u5c0f\u6bc5\u5b66\u4f1a\u4e86\u65b0\u6280\u80fd\u3010\u6c14\u65cb\u87ba\u3011\uff0c\u5728\u76f8\u901a\u7684\u6392\u6c14\u5b54\u5185\u5f62\u6210\u6c14\u6d41\uff0c\u53ef\u4ee5\u9876\u5f00\u53cd\u8fc7\u6765\u7684\u7bb1\u5b50\u3002",
           "\u73b2\u73d1\u3010\u51b0\u6676\u9a6d\u3011\u6280\u80fd\u5347\u4e3a\u4e8c\u7ea7\uff0c\u73b0\u5728\u53ef\u4ee5\u5236\u9020\u4e09\u5757\u51b0\u5c42\u3002",
           "\u73b2\u73d1\u3010\u51b0\u6676\u9a6d\u3011\u6280\u80fd\u5347\u4e3a\u4e09\u7ea7\uff0c\u73b0\u5728\u53ef\u4ee5\u5236\u9020\u56db\u5757\u51b0\u5c42\u3002",
           "\u6821\u5c09\u5927\u4eba\u7ec8\u4e8e\u627e\u5230\u4f60\u4e86\u3002",
           "\u6bbf\u4e0b\uff0c\u60a8\u627e\u5974\u624d\u6709\u4ec0\u4e48\u4e8b\u60c5\u5417\uff1f",
           "\u4f60\u77e5\u9053\u600e\u4e48\u53bb\u5468\u592a\u5085\u90a3\u513f\u5417\uff1f",
           "\u5468\u592a\u5085\uff1f\u4ed6\u90fd\u662f\u4e00\u4eba\u72ec\u81ea\u5446\u7740\uff0c\u5e73\u65f6\u53ea\u6709\u6211\u9001\u70b9\u65e5\u5e38\u8d77\u5c45\u4f7f\u7528\u7684\u4e1c\u897f\uff0c\u770b\u60a8\u7684\u6837\u5b50\u5b9a\u662f\u6709\u4ec0\u4e48\u6025\u4e8b\u3002",
           "\u6069\uff0c\u6211\u4eec\u6709\u5f88\u91cd\u8981\u7684\u4e8b\u8981\u89c1\u5468\u592a\u5085\u3002",
           "\u6bbf\u4e0b\u8bf7\u968f\u6211\u6765\uff0c\u6211\u8fd9\u5c31\u5e26\u4f60\u4eec\u53bb\u627e\u5468\u592a\u5085\uff0c\u6211\u8fd9\u5c31\u5728\u526f\u6821\u5c09\u90a3\u7b49\u4f60\u4eec\u3002",
           "\u5468\u592a\u5085\u5c31\u5728\u91cc\u9762\uff0c\u6211\u8fd9\u5c31\u4e3a\u60a8\u6253\u5f00\u9547\u5c01\u4e4b\u77f3\u3002\u9547\u5c01\u4e4b\u77f3\u5492\uff01\u5f00\uff01",
           "\u9547\u5c01\u4e4b\u77f3\u5df2\u7ecf\u964d\u4e0b\uff0c\u6bbf\u4e0b\u60a8\u8bf7\u3002",
           "\u6709\u52b3\u6821\u5c09\u5927\u4eba\uff0c\u6211\u4eec\u8fd9\u5c31\u53bb\u627e\u5468\u592a\u5085\u3002",
           "\u5468\u592a\u5085\uff01\u597d\u4e45\u4e0d\u89c1\u4e86\uff01\u4f60\u8fd8\u597d\u5417?",
           "\u554a\uff01\u592a\u5b50\u6bbf\u4e0b\uff01\u6211\u8fd9\u628a\u8001\u9aa8\u5934\u7ec8\u4e8e\u71ac\u5230\u60a8\u6765\u4e86\uff01",
           "\u592a\u5085\uff0c\u4e0d\u8981\u5982\u6b64\u3002\u8fd1\u65e5\u6211\u7684\u68a6\u4e2d\u603b\u6709\u4e00\u795e\u4eba\u4e0e\u6211\u63d0\u8d77\u60a8\u8001\u7684\u540d\u8bb3\uff0c\u4e14\u674e\u9053\u957f\u8bf4\u60a8\u80fd\u89e3\u5f00\u6211\u4eec\u773c\u4e0b\u56f0\u5883\u3002",
           "\u56f0\u5883\uff1f\u6211\u53ef\u6ca1\u6709\u4e3b\u610f\uff0c\u6211\u53ea\u662f\u4e00\u75f4\u8ff7\u4e8e\u6728\u5668\u7684\u7cdf\u8001\u5934\u5b50\u554a\u3002\u8bf4\u5230\u6211\u7684\u5b9d\u8d1d\u6728\u5668\uff0c\u524d\u9635\u5b50\uff0c\u6211\u6709\u4e09\u5f20\u6728\u5668\u5236\u4f5c\u7684\u56fe\u7eb8\u4e22\u4e86\uff0c\u53ef\u5230\u73b0\u5728\u90fd\u6ca1\u627e\u5230\uff0c\u6211\u7422\u78e8\u7740\u53ef\u80fd\u88ab\u4eba\u5077\u53bb\u4e86\u3002",
           "\u4ec0\u4e48\uff01\uff1f\u592a\u5085\uff0c\u8fd9\u5176\u4ed6\u4eba\u4e0d\u77e5\u9053\u60a8\u7684\u672c\u9886\uff0c\u53ef\u60a8\u662f\u6211\u7684\u8001\u5e08\uff0c\u6211\u53ef\u5f88\u6e05\u695a\u60a8\u505a\u7684\u90a3\u4e9b\u53ef\u90fd\u662f\u60ca\u5929\u52a8\u5730\u7684\u795e\u5668\u554a\uff01\u8fd9\u5176\u4e2d\u8981\u662f\u4efb\u4f55\u4e00\u795e\u5668\u6d41\u843d\u4e8e\u6b79\u4eba\u624b\u4e2d\uff0c\u90a3\u540e\u679c\u4e5f\u8bb8\u592a\u53ef\u6015\u4e86\u554a\uff01",
           "\u6bbf\u4e0b\u8fd9\u4e48\u4e00\u8bf4\uff0c\u6211\u89c9\u5f97\u5f88\u6709\u53ef\u80fd\uff0c\u6211\u6765\u8bf4\u4e8e\u4f60\u4eec\u542c\u542c\u8fd9\u4e09\u4e2a\u673a\u68b0\u7684\u60c5\u51b5\uff0c\u4e5f\u597d\u8ba9\u4f60\u4eec\u505a\u505a\u53c2\u8be6\u3002",
           "\u9996\u5148\u662f\u540d\u4e3a\u3010\u7834\u5c71\u3011\u7684\u5668\u7269\uff0c\u5176\u884c\u52a8\u7075\u5de7\uff0c\u64c5\u957f\u5f39\u8df3\uff0c\u5e38\u7528\u5b83\u6765\u6253\u5efa\u7b51\u7684\u5730\u57fa\uff0c\u4e5f\u53ef\u4ee5\u7528\u5b83\u6765\u4fa6\u5bdf\u654c\u65b9\u7684\u60c5\u62a5\u3002\u7075\u6d3b\u7684\u52a8\u4f5c\u4f7f\u5f97\u4ed6\u5f88\u96be\u88ab\u8fd1\u8eab\u653b\u51fb\u5230\u3002",
           "\u8fd9\u53e6\u4e00\u4e2a\u53eb\u3010\u62d6\u5934\u3011\uff0c\u5f3a\u5927\u7684\u7275\u5f15\u88c5\u7f6e\u4f7f\u5f97\u4ed6\u80fd\u62d6\u52a8\u5f88\u91cd\u7684\u4e1c\u897f\uff0c\u4f46\u662f\u5f88\u5bb9\u6613\u5931\u53bb\u91cd\u5fc3\u800c\u7ffb\u6389\uff0c\u4e00\u65e6\u7ffb\u6389\u4e86\uff0c\u5b83\u5c31\u548c\u4e00\u63a8\u70c2\u94c1\u4e00\u6837\u4e86\u3002",
           "\u6700\u540e\u662f\u3010\u65ad\u79bb\u3011\uff0c\u53ea\u8981\u5c06\u6c34\u653e\u8fdb\u5b83\u8eab\u4f53\u91cc\u9762\uff0c\u5c31\u4f1a\u81ea\u5df1\u8fd0\u884c\uff0c\u53d6\u51fa\u6c34\u5219\u505c\u6b62\u3002",
           "\u81f3\u4e8e\u5176\u4ed6\u7684\u6211\u5c31\u4e0d\u592a\u6e05\u695a\u4e86\uff0c\u6211\u5728\u8fd9\u5df2\u7ecf\u5f88\u4e45\u4e86\u3002",
           "\u600e\u4e48\u529e\uff1f\u96be\u9053\u5468\u592a\u5085\u5e2e\u4e0d\u4e86\u6211\u4eec\u5417\uff1f\u90a3\u4e3a\u4ec0\u4e48\u674e\u9053\u957f\u8bf4\u8ba9\u6211\u4eec\u597d\u597d\u4fdd\u7ba1\u5468\u592a\u5085\u7ed9\u6211\u4eec\u7684\u5b9a\u6c34\u73e0\u5462\uff1f",
           "\u5b9a\u6c34\u73e0\uff1f\u4f60\u4eec\u662f\u6765\u627e\u5b9a\u6c34\u73e0\u7684\uff1f\u65e9\u8bf4\u561b\uff01\u90a3\u662f\u4e00\u65e5\u4e00\u795e\u4eba\u7ed9\u6211\u5e76\u544a\u8bc9\u6211\u6709\u4eba\u4f1a\u6765\u627e\uff0c\u4e5f\u4e0d\u8bf4\u4ec0\u4e48\u65f6\u5019\u6765\u627e\uff0c\u5bb3\u7684\u6211\u51e0\u5e74\u90fd\u6ca1\u51fa\u8fc7\u95e8\uff0c\u5509\u2026",
           "\u60a8\u8fd9\u4e48\u957f\u65f6\u95f4\u4e00\u76f4\u5446\u5728\u8fd9\uff0c\u96be\u9053\u5c31\u662f\u2026",
           "\u662f\u554a\uff01\u5feb\u70b9\u62ff\u53bb\uff0c\u62ff\u53bb\u3002\u6211\u7ec8\u4e8e\u53ef\u4ee5\u53bb\u5468\u6e38\u5929\u4e0b\u3001\u9605\u89c8\u540d\u4e66\u5178\u7c4d\u4e86\uff01\u5509\uff0c\u4e00\u4e2a\u7834\u73e0\u5b50\uff0c\u6211\u7814\u7a76\u4e86\u51e0\u5e74\uff0c\u4e5f\u4e0d\u77e5\u9053\u6709\u5565\u7528\u5904\u3002",
           "\u8c22\u8c22\u60a8\u4e86\uff01\u94ed\u8f69\uff0c\u6211\u4eec\u627e\u6821\u5c09\u5927\u4eba\u5427\uff0c\u770b\u770b\u4ed6\u6709\u4ec0\u4e48\u529e\u6cd5\u3002",
           "\u8fd9\u91cc\u8fd8\u6709\u53e6\u5916\u4e00\u6761\u8def\u80fd\u901a\u53bb\u5bab\u4e2d\uff0c\u4f60\u4eec\u5feb\u53bb\u5427\u3002",
           "\u94ed\u8f69\u5b66\u4f1a\u4e86\u65b0\u7684\u6280\u80fd\u3010\u5149\u4e4b\u8f6e\u3011\uff0c\u53ef\u4ee5\u65bd\u5c55\u51fa\u6709\u5f27\u5ea6\u7684\u3010\u5149\u4e4b\u955c\u3011\uff0c\u53ef\u4ee5\u51fb\u4e2d\u76f4\u7ebf\u65b9\u5411\u4e0a\u6709\u969c\u788d\u7684\u5149\u4e4b\u7403\u3002\u65bd\u653e\u65f6\u6ce8\u610f\u94ed\u8f69\u7684\u9762\u5411\u548c\u4f4d\u7f6e\u3002",
           "\u9f99\u5973\uff01\u4f60\u4eec\u5feb\u79bb\u5f00\u8fd9\u91cc\u5427\uff01\u53db\u519b\u6740\u8fdb\u6765\u4e86\uff01",
           "\u600e\u4e48\u53c8\u53eb\u6211\u9f99\u5973\u4e86\u554a\uff1f\u6211\u4e0d\u662f\u9f99\u5973\u554a\uff01",
           "\u522b\u7ba1\u8fd9\u4e48\u591a\u4e86\uff0c\u53db\u519b\u6740\u8fdb\u6765\u6765\u4e86\uff01\u4f60\u4eec\u8d76\u7d27\u79bb\u5f00\u8fd9\u91cc\u5427\u3002",
           "\u6821\u5c09\u5927\u4eba\uff0c\u90a3\u60a8\u600e\u4e48\u529e\uff1f\u6211\u7687\u5f1f\u5462\uff1f",
           "\u965b\u4e0b\u5728\u8d75\u5c06\u519b\u4fdd\u62a4\u4e0b\uff0c\u5e94\u8be5\u5f88\u5b89\u5168\uff0c\u5feb\uff01\u8ba9\u5974\u624d\u63a9\u62a4\u60a8\u79bb\u5f00\u8fd9\u91cc",
           "\u4e0d\u884c\uff0c\u6211\u4e0d\u80fd\u7559\u4e0b\u7687\u5f1f\u4e00\u4eba\u81ea\u5df1\u72ec\u81ea\u79bb\u5f00\uff01\u5510\u5c0f\u6bc5\uff01\u4f60\u5e26\u7740\u73b2\u73d1\u5148\u79bb\u5f00\u7687\u5bab\u5427\uff01",
           "\u522b\u8bf4\u4e86\uff0c\u5168\u90e8\u4e00\u8d77\u8d70\uff01\u9547\u5c01\u4e4b\u77f3\u5492\uff01\u8d77\uff01",
           "\u77f3\u5934\u53ea\u80fd\u62b5\u6321\u4e00\u4f1a\uff0c\u6bbf\u4e0b\u60a8\u901f\u53bb\u7687\u5bab\u548c\u965b\u4e0b\u5546\u8bae\u4e00\u8d77\u79bb\u5f00\u5427\u3002",
           "\u7687\u5144\uff01\u4f60\u600e\u4e48\u56de\u6765\u4e86\uff1f\u8fd8\u628a\u73b2\u73d1\u5e26\u6765\u4e86\uff01\u8fd9\u91cc\u5371\u9669\uff01",
           "\u4f60\u8ddf\u6211\u4eec\u4e00\u8d77\u8d70\u5427\uff01\u53db\u519b\u90fd\u6253\u8fdb\u6765\u4e86\uff01",
           "\u94ed\u5b8f\uff01\u6682\u65f6\u79bb\u5f00\u8fd9\u91cc\u907f\u4e00\u907f\u5427\uff01",
           "\u662f\u554a\uff01\u7b49\u5e73\u53db\u4e4b\u540e\u518d\u56de\u6765\u5427\uff1f",
           "\u5475\u5475\uff0c\u73b2\u73d1\uff0c\u592a\u597d\u4e86\uff0c\u4f60\u7b2c\u4e00\u6b21\u8bf4\u8fd9\u4e48\u5173\u5fc3\u6211\u7684\u8bdd\u5462\uff01\u2026\u8d75\u516d\uff01\u4f60\u5e26\u7740\u7687\u5144\u4ed6\u4eec\u4ece\u504f\u6bbf\u79bb\u5f00\uff01\u6211\u5728\u8fd9\u91cc\u5148\u62b5\u6321\u4e00\u6bb5\u65f6\u95f4\uff01",
           "\u94ed\u5b8f\uff01\u4f60\u8ddf\u6211\u4eec\u4e00\u8d77\u8d70\u5427\uff01\u7559\u5f97\u9752\u5c71\u5728\uff0c\u65e5\u540e\u91cd\u593a\u56de\u6765\u4e5f\u5c31\u662f\u4e86\u3002",
           "\u8d75\u516d\uff01\u9886\u547d\uff01\u5e26\u6bbf\u4e0b\u8d70\uff01",
           "\u8fd9\u2026\u2026\u9075\u65e8\uff01\u6bbf\u4e0b\uff0c\u8bf7\u8fd9\u8fb9\uff01", "\u94ed\u5b8f\u2026",
           "\u9547\u5c01\u4e4b\u77f3\u5492\uff01\u5f00\uff01",
           "\u8fd8\u78e8\u8e6d\u4ec0\u4e48\uff0c\u5e26\u73b2\u73d1\u4ece\u540e\u95e8\u8d70\uff01",
           "\u6bbf\u4e0b\u8bf7\u968f\u6211\u8fdb\u53bb\u3002",
           "\u6709\u52b3\u8d75\u5c06\u519b\u4e86\uff0c\u6211\u4eec\u6ca1\u4e8b\u4e86\uff0c\u4f60\u901f\u53bb\u62a4\u9a7e\u5427\u3002",
           "\u54c8\u54c8\uff01\u54c8\u54c8\u2026\u6211\u4f1a\u7684\u3002",
           "\uff01\uff01\u8d75\u516d\u4f60\uff1f\uff1f", "\u600e\u4e48\u4e86\uff1f",
           "\u6211\u600e\u4e48\u4e86\uff1f\u6b64\u65f6\u9053\u8def\u4ee5\u88ab\u6211\u5c01\u4f4f\uff0c\u8fd9\u91cc\u5c31\u662f\u4f60\u4eec\u7684\u4e86\u7ed3\u4e4b\u5730\uff01\u54c8\u54c8\uff01",
           "\u5929\u5566\uff01\u96be\u9053\u8d75\u516d\u4e5f\u662f\u592a\u5e08\u4e00\u4f19\u7684\u561b\uff1f",
           "\u6682\u4e14\u8fd8\u4e0d\u80fd\u8fd9\u4e48\u5b9a\u8bba\u3002",
           "\u4f46\u662f\u4ed6\u628a\u6211\u4eec\u56f0\u5728\u8fd9\u91cc\uff0c\u5b9a\u662f\u5fc3\u4e2d\u4e0d\u6000\u597d\u610f\u554a\uff01",
           "\u6211\u4eec\u5148\u60f3\u529e\u6cd5\u51fa\u53bb\u518d\u8bf4\u5427\u3002",
           "\u54fc\uff01\u6ca1\u60f3\u5230\u4f60\u4eec\u5c45\u7136\u80fd\u8d70\u51fa\u6211\u8bbe\u7684\u8ff7\u9635\uff01",
           "\u8d75\u516d\u4f60\u600e\u4e48\u53d8\u6210\u8fd9\u6837\uff01\u4f60\u8fd9\u662f\u5728\u4e3a\u864e\u4f5c\u4f25\u554a\uff01",
           "\u54fc\uff0c\u5978\u81e3\u8d3c\u5b50\uff01\u53ea\u6015\u5f53\u521d\u63a5\u8fd1\u6211\u4eec\u5c31\u662f\u5fc3\u6000\u4e0d\u8be1\u5427\uff01",
           "\u592a\u53ef\u6015\u4e86\u2026",
           "\u54c8\u54c8\uff0c\u4e8b\u5230\u5230\u5982\u4eca\uff0c\u6211\u4e5f\u4e0d\u4e0e\u4f60\u4eec\u901e\u53e3\u820c\u4e4b\u4e89\uff0c\u5148\u89e3\u51b3\u4f60\u8fd9\u91ce\u5c0f\u5b50\uff01",
           "\u53ef\u6076\uff01\u5c45\u7136\u8bf4\u6211\u662f\u91ce\u5c0f\u5b50\uff01\uff01\u2026\u6211\u65e9\u8be5\u60f3\u5230\u7684\uff0c\u674e\u9053\u957f\u7684\u9635\u6cd5\uff0c\u600e\u4e48\u4f1a\u8ba9\u4eba\u8bef\u95ef\u8fdb\u6765\uff1f",
           "\u54c8\u54c8\uff0c\u73b0\u5728\u77e5\u9053\u4e5f\u4e3a\u65f6\u4e0d\u665a\u2026\u81f3\u5c11\u9ec4\u6cc9\u8def\u4e0a\u4e5f\u80fd\u505a\u4e2a\u660e\u767d\u9b3c\u4e86\uff01\u554a\u54c8\u54c8\u2026",
           "\u5510\u5c0f\u6bc5\u7684\u3010\u6c14\u65cb\u87ba\u3011\uff0c\u94ed\u8f69\u7684\u3010\u5149\u4e4b\u8f6e\u3011\uff0c\u73b2\u73d1\u7684\u3010\u8840\u7075\u6280\u3011\u5728\u6218\u6597\u4e2d\u975e\u5e38\u6709\u7528\u3002",
           "\u522b\u5f97\u610f\u7684\u592a\u65e9\uff01", "\u4f60\u8fd8\u60f3\u5f80\u54ea\u513f\u8dd1\uff1f",
           "\u8d75\u516d\uff0c\u4f60\u8dd1\u4e0d\u4e86\u4e86\uff0c\u5982\u4f60\u544a\u8bc9\u6211\u4eec\u4e8b\u60c5\u7684\u539f\u59d4\u4e5f\u8bb8\u8fd8\u6709\u6d3b\u547d\u7684\u673a\u4f1a\u3002",
           "\u5f53\u4eca\u965b\u4e0b\u5f85\u4f60\u4e0d\u8584\uff0c\u4f60\u4e3a\u4f55\u8981\u80cc\u53db\u5462\uff1f",
           "\u9976\u547d\u554a\uff0c\u6211\u8bf4\uff0c\u6211\u90fd\u662f\u88ab\u903c\u7684\uff0c\u4e0d\u5173\u6211\u7684\u4e8b\u554a\uff0c\u5168\u90fd\u662f\u56e0\u4e3a\u2026",
           "\u54c8\u54c8\uff0c\u8d75\u516d\uff0c\u6211\u77e5\u4f60\u80cc\u53db\u4e86\u539f\u6765\u7684\u4e3b\u5b50\uff0c\u6709\u5929\u4e5f\u4f1a\u80cc\u53db\u4e8e\u6211\uff0c\u4eca\u6211\u5c31\u8ba9\u4f60\u505a\u4e00\u56de\u5fe0\u4e49\u4e4b\u4eba\u5427\uff01",
           "\u554a\uff1f\u4e3b\u5b50\u4f60\u2026\u4e3a\u4ec0\u4e48\u6740\u6211\uff1f",
           "\u563f\u563f\uff0c\u4e00\u4e2a\u65e0\u7528\u4e4b\u4eba\u7559\u6211\u8eab\u8fb9\u6709\u4f55\u7528\u5904\uff01",
           "\u73b2\u73d1\uff01\u94ed\u8f69\uff01\u4f60\u4eec\u600e\u4e48\u5566\uff1f",
           "\u5475\u5475\uff0c\u653e\u5fc3\uff0c\u53ea\u662f\u8ba9\u4ed6\u4eec\u4f11\u606f\u4e00\u4f1a\u3002",
           "\u4e3a\u4f55\u4f60\u53ea\u628a\u4ed6\u4eec\u6253\u6655\uff0c\u4e0d\u6253\u6211\uff1f",
           "\u54c8\u54c8\uff01\u4ed6\u4eec\u4e24\u4eba\u4e00\u4e2a\u662f\u592a\u5b50\uff0c\u4e00\u4e2a\u662f\u9f99\u4e4b\u5973\uff0c\u7559\u7740\u4ed6\u4eec\u5bf9\u6211\u81ea\u662f\u6709\u53ef\u7528\u4e4b\u5904\uff0c\u4f46\u4f60\u662f\u4ec0\u4e48\u4e1c\u897f\uff0c\u6293\u4e86\u4f60\u53cd\u800c\u4f1a\u964d\u4e86\u6211\u7684\u8eab\u4efd\u3002",
           "\uff08\u7206\u6012\uff09\uff01",
           "\u6ca1\u7528\u7684\uff0c\u91ce\u5c0f\u5b50\uff0c\u4f60\u6839\u672c\u4f24\u4e0d\u5230\u6211\u3002\u7559\u4e0b\u5e72\u7740\u6025\u5427\u3002",
           "\u73b2\u73d1\u2026\u94ed\u8f69\u2026\u6211\u8be5\u600e\u4e48\u529e\u2026", "\u8f9b\u82e6\u4e86\uff01",
           "\u5f53\u5510\u5c0f\u6bc5\u8e29\u5728\u7ed3\u754c\u4e0a\u7684\u65f6\u5019\uff0c\u6309\u4e0b\u952e\u76d82\u53f7\u952e\u6216\u65b9\u5411\u4e0a\u952e\uff0c\u53ef\u4ee5\u65bd\u5c55\u7279\u6b8a\u7684\u80fd\u529b\uff0c\u540c\u65f6\u5510\u5c0f\u6bc5\u4f1a\u5f3a\u5236\u8131\u79bb\u961f\u4f0d\u3002",
           "\u5510\u5c0f\u6bc5\u65bd\u5c55\u3010\u6c14\u65cb\u87ba\u3011\u65f6\uff0c\u5012\u6263\u5728\u6c14\u5b54\u4e0a\u7684\u7bb1\u5b50\u80fd\u88ab\u6c14\u6d41\u9876\u7ffb\u3002",
           "\u6c34\u5e18\u53ea\u6709\u73b2\u73d1\u53ef\u4ee5\u901a\u8fc7\uff0c\u5f53\u524d\u63a7\u5236\u7684\u89d2\u8272\u4e3a\u73b2\u73d1\u65f6\uff0c\u9760\u8fd1\u6c34\u5e18\u51fa\u73b0\u63d0\u793a\u540e\uff0c\u6309\u4e0b5\u53f7\u6216OK\u952e\u53ef\u4ee5\u7a7f\u8d8a\u6c34\u5e18\uff0c\u540c\u65f6\u73b2\u73d1\u5f3a\u5236\u8131\u79bb\u961f\u4f0d\u3002",
           "\u91cd\u578b\u628a\u624b\u673a\u5173\u53ea\u80fd\u7531\u94ed\u8f69\u5f00\u542f\uff0c\u5f53\u63a7\u5236\u7684\u89d2\u8272\u4e3a\u94ed\u8f69\uff0c\u5e76\u4e14\u8e29\u5728\u673a\u5173\u524d\u7684\u811a\u5370\u4e0a\u65f6\uff0c\u6309\u4e0b\u952e\u76d85\u53f7\u6216\u5bfc\u822aOK\u952e\uff0c\u53ef\u4ee5\u8ba9\u94ed\u8f69\u5f00\u542f\u6216\u5173\u95ed\u673a\u5173\u628a\u624b\uff0c\u540c\u65f6\u94ed\u8f69\u5f3a\u5236\u79bb\u5f00\u961f\u4f0d\u3002",
           "\u5f53\u3010\u62d6\u5934\u3011\u5904\u4e8e\u6c14\u5b54\u4e0a\u65f6\uff0c\u5f88\u5bb9\u6613\u88ab\u5510\u5c0f\u6bc5\u7684\u3010\u6c14\u65cb\u87ba\u3011\u9876\u7ffb\u3002",
           "\u94ed\u8f69\u7684\u8fdc\u7a0b\u6280\u80fd\u3010\u5149\u4e4b\u955c\u3011\u80fd\u628a\u3010\u7834\u5c71\u3011\u6253\u6655\u3002",
           "\u5927\u90e8\u5206\u65f6\u5019\u3010\u65ad\u79bb\u3011\u5145\u5f53\u8fd0\u6c34\u673a\u7684\u89d2\u8272\u3002",
           "\u7687\u5bab\u5730\u4e0b\u5bc6\u9053\u5341\u5206\u7684\u590d\u6742\uff0c\u5343\u4e07\u522b\u8ff7\u8def\uff0c\u6700\u8fd1\u5730\u4e0b\u7684\u67d0\u4e9b\u5730\u65b9\u8fd8\u65f6\u6709\u5947\u7279\u7684\u5149\u51fa\u73b0\uff0c\u5f88\u662f\u5947\u602a\uff0c\u53e6\u5916\u78b0\u89c1\u795e\u8ff9\u7684\u65f6\u5019\u4e00\u5b9a\u8981\u62dc\u8bbf\u4e0b\u54e6\u3002",
           "\u6bbf\u4e0b\uff0c\u60a8\u6709\u4f55\u5429\u5490\uff1f",
           "\u8fd9\u4e9b\u8fd0\u6c34\u6392\u6c34\u673a\u5173\u628a\u6211\u56de\u5bb6\u7684\u8def\u90fd\u5835\u4f4f\u4e86\u3002",
           "\u5468\u592a\u5085\u505a\u7684\u5668\u7269\u4ef6\u4ef6\u53ef\u90fd\u662f\u795e\u4e4e\u5947\u6280\u554a\u3002",
           "\u5949\u547d\u4fdd\u62a4\u5468\u592a\u5085\uff0c\u6ca1\u6709\u965b\u4e0b\u7684\u624b\u8c15\u8c01\u4e5f\u4e0d\u80fd\u8fdb\u53bb\u3002",
           "\u6211\u7684\u811a\u9ebb\u4e86\u52a8\u4e0d\u4e86\u3002",
           "\u542c\u8bf4\u8fd9\u5730\u4e0b\u5bc6\u9053\u4e4b\u4e2d\u6709\u5947\u602a\u7684\u4e8b\u60c5\uff0c\u6211\u4e0d\u6562\u8fc7\u53bb\u3002",
           "\u6211\u8ff7\u8def\u4e86\u3002",
           "\u5728\u4e0b\u4e00\u90e8\u4e2d\uff0c\u6211\u4eec\u5e78\u8fd0\u7684\u5f97\u5230\u5468\u592a\u5085\u7684\u5e2e\u52a9\uff0c\u540c\u65f6\u4e5f\u53d1\u73b0\u4e86\u5e55\u540e\u9ed1\u624b\u7adf\u7136\u662f\u2026"};
   /**
    * Thirteen regions of image 55 chosen by portraitIndex, so portraitIndex must stay in 0..12.
    */
   byte[][] portraitRects;
   /**
    * Characters revealed so far across the two visible lines, from 0 up to charsPerLine * 2; key
    * presses in state 10 can jump it straight to the maximum.
    */
   static byte revealedChars;
   /**
    * Index of the first visible line, counted in units of charsPerLine characters; each page shows
    * two lines, so paging adds 2.
    */
   static int pageIndex;
   static short dialogId;
   static byte portraitIndex;
   /**
    * -1 means no speaker icon; other values index the eight frames of drawIcon, so they must stay
    * in 0..7.
    */
   static byte speakerId;
   /**
    * Set when the last page has been read; drawDialogPage then plays the closing frames and clears
    * it again with pageIndex.
    */
   static boolean pageEnded;
   static int charsPerLine;
   static int textColor;
   /**
    * Wave-grid settings: eight columns, and a row starts growing once the row above passes
    * spreadThreshold; the constructor derives cellSize, cellCount and waveLimit from them.
    */
   byte gridColumns;
   byte spreadThreshold;
   byte waterLevel;
   int cellSize;
   int cellCount;
   /**
    * One growth counter per grid row for drawWaveGrid; its last element is also the frame counter
    * of drawLightRing, so the two effects share that slot.
    */
   int[] cellStrength;
   int waveLimit;
   /**
    * Lines scrolled upward by drawCreditsScroll, 17 pixels apart.
    */
   private static final String[] storyIntro = new String[]{"=\u6e38\u620f\u6982\u8981=",
           "\u672c\u4f5c\u88ab\u8a89\u4e3a\u4e1c\u65b9\u7248\u7684",
           "\u585e\u5c14\u8fbe\u4f20\u8bf4\uff0c\u5b8c\u5168\u7ee7",
           "\u627f\u4e86\u6b64\u5927\u4f5c\u7684\u7cbe\u9ad3\u3002",
           "\u6e38\u620f\u878d\u52a8\u4f5c\uff0c\u89d2\u8272\u626e",
           "\u6f14\uff0c\u89e3\u8c1c\u4e3a\u4e00\u4f53\uff0c\u62e5",
           "\u6709\u4e30\u5bcc\u7684\u9053\u5177\u7279\u6280\u7cfb",
           "\u7edf\u4ee5\u53ca\u6570\u4e0d\u5b8c\u7684\u9690\u85cf",
           "\u8981\u7d20\uff0c\u8fd8\u540c\u65f6\u6709\u4e09\u4e2a",
           "\u4e3b\u89d2\u4f9b\u4f60\u5dee\u9063\uff0c\u4e00\u8d77", "\u6765\u63a2\u7d22\u8c1c\u9898\u5427\u3002",
           "=\u6545\u4e8b\u80cc\u666f=", "\u7687\u671d\u672b\u5e74\u5728\u94ed\u6c0f\u738b\u65cf",
           "\u7edf\u6cbb\u4e0b\u767e\u59d3\u4eec\u5b89\u5c45\u4e50",
           "\u4e1a\uff0c\u8fc7\u7740\u98ce\u8c03\u96e8\u987a\u7684",
           "\u751f\u6d3b\u3002\u4f46\u662f\uff0c\u968f\u7740\u5148",
           "\u5e1d\u7684\u75c5\u901d\uff0c\u592a\u5e08\u4fbf\u7be1",
           "\u4f4d\u628a\u6301\u4e86\u653f\u6743\uff0c\u5b9e\u884c",
           "\u60e8\u65e0\u4eba\u9053\u7684\u82db\u653f\u3002\u51e0",
           "\u5e74\u6765\u6ef4\u96e8\u672a\u4e0b\uff0c\u6240\u6709",
           "\u6c5f\u6cb3\u6e10\u6e10\u5e72\u67af\uff0c\u7530\u5730",
           "\u4e00\u7247\u8352\u829c\u2026\u5e7c\u4e3b\u5728\u674e",
           "\u9053\u957f\u7684\u5bbf\u4f0f\u7199\u9635\u5e87\u62a4",
           "\u4e0b\u9003\u8131\u4e86\u592a\u5e08\u7684\u9b54\u722a",
           "\u4e00\u76f4\u9690\u5c45\u4e8e\u9676\u74e6\u6751\u3002",
           "\u4e3b\u89d2\u5510\u5c0f\u6bc5\u7acb\u5fd7\u8981\u62ef",
           "\u6551\u767e\u59d3\uff0c\u8ddf\u968f\u9053\u957f\u5728",
           "\u9676\u74e6\u6751\u5b66\u4e60\u672c\u9886\u3002\u5510",
           "\u5c0f\u6bc5\u5076\u9047\u5230\u4e86\u9690\u59d3\u57cb",
           "\u540d\u7684\u7687\u5b50\u94ed\u8f69\uff0c\u4e3a\u4e86",
           "\u62ef\u6551\u4e24\u4eba\u90fd\u7231\u7740\u7684\u5c11",
           "\u5973\u73b2\u73d1\uff0c\u5510\u5c0f\u6bc5\u4e0e\u94ed",
           "\u8f69\u5728\u9053\u957f\u7684\u6307\u5f15\u4e0b\u8d70",
           "\u51fa\u4e86\u4e00\u76f4\u5e87\u62a4\u4ed6\u4eec\u7684",
           "\u5bbf\u4f0f\u7199\u9635\uff0c\u5f00\u59cb\u4e86\u547d", "\u8fd0\u65c5\u7a0b\u3002"};
   /**
    * Scroll distance in pixels for drawCreditsScroll; the menus reset it to 0 before entering the
    * scrolling screens.
    */
   short creditsScroll;
   /**
    * Lines drawn by drawHelpScreen 18 pixels apart starting at y 40.
    */
   private static final String[] helpLines = new String[]{"\u952e\u76d82468", "\u6216\u65b9\u5411\u952e\u4e0a\u4e0b\u5de6\u53f3",
           "\u79fb\u52a8\u5f53\u524d\u4e3b\u89d2", "\u952e\u76d85\u53f7\u952e\u6216OK\u952e",
           "\u53d1\u52a8\u5f53\u524d\u6280\u80fd", "\u952e\u76d81\u53f7\u952e\u62163\u952e",
           "\u5207\u6362\u89d2\u8272\u6280\u80fd", "\u952e\u76d80\u53f7\u952e",
           "\u5207\u6362\u5df2\u6fc0\u6d3b\u7684\u89d2\u8272", "\u5de6\u8f6f\u952e\u8fd4\u56de\u83dc\u5355",
           "\u53f3\u8f6f\u952e\u6682\u505c\u6216", "\u8fd4\u56de\u524d\u4e00\u72b6\u6001"};
   int settingsIndex;
   /**
    * Lines drawn by drawAboutScreen 18 pixels apart starting at y 80.
    */
   private static final String[] aboutLines = new String[]{"\u793a\u4f8b\u5de5\u4f5c\u5ba4\u8363\u8a89\u51fa\u54c1",
           "\u5ba2\u670d\u7535\u8bdd\u53caEmail\uff1a", "000-00000000", "help@studio.example"};
   public static final String[] NO_STRINGS = new String[0];
   /**
    * Five regions of image 51: drawButtonSprite draws rows 0..2 alone for the early animation
    * stages and builds stages 3 and 4 from row 3 as end caps with row 4 repeated between them.
    */
   short[][] buttonSprites;
   /**
    * Page count of the map menu, computed by drawMapMenu on each frame and used by keyPressed
    * state 27 to clamp paging.
    */
   private int menuPages;
   /**
    * Same roles as actionPressed and animStep, but for the secondary menu drawn by drawTitleMenu.
    */
   boolean subClosing;
   boolean backPressed;
   byte subAnimStep;
   int subStep;
   /**
    * True from a key press until its release, whatever the state.
    */
   static boolean keyDown;
   /**
    * Set by showNotify when the canvas is shown again while paused; paint then runs one gameplay
    * frame and assigns state 9 directly, and state 9 clears the flag.
    */
   boolean pauseRequested;
   /**
    * Opened by openSave and closed again by saveGame and loadGame before they return.
    */
   RecordStore recordStore;
   private Object lockObject;
   /**
    * Chooses in the title menu whether the first item loads a save; saveGame sets it and loadGame
    * reads it back from the record.
    */
   boolean hasSave;

   /**
    * Every field is set before the canvas switches to full-screen mode, and instance is published
    * before the Game is constructed.
    */
   public MainCanvas() {
      this.game = null;
      this.soundManager = new SoundManager();
      this.touchX = 0;
      this.touchY = 0;
      this.buttonRects = new byte[][]{{0, 15, 53, 14}, {54, 15, 51, 14}, {0, 45, 52, 14}, {0, 30, 53, 14}, {54, 30, 52, 14}, {54, 0, 51, 14}, {54, 75, 51, 14}, {54, 45, 51, 14}, {54, 60, 51, 14}, {1, 75, 52, 14}, {0, 0, 53, 14}, {1, 60, 52, 14}};
      this.animFrame = 0;
      this.blinkOn = false;
      this.actionPressed = false;
      this.returnToMainMenu = false;
      this.animStep = 0;
      this.sinTable = new int[]{0, 174, 342, 500, 643, 766, 866, 940, 985, 1000};
      this.introFrame = 0;
      this.scrollIndex = 0;
      this.sliderRects = new short[][]{{0, 0, 0, 0}, {102, 93, 32, 5}, {0, 92, 100, 9}, {0, 65, 176, 27}, {0, 0, 240, 65}};
      this.sliderOffsets = new byte[][]{{0, 0}, {72, -28}, {38, -26}, {0, -17}, {0, 0}};
      this.pageFrame = 0;
      this.portraitRects = new byte[][]{{0, 0, 34, 12}, {0, 12, 34, 12}, {1, 24, 33, 12}, {34, 12, 34, 12}, {0, 36, 32, 12}, {34, 0, 34, 12}, {34, 36, 34, 12}, {0, 48, 34, 12}, {34, 24, 34, 12}, {70, 11, 32, 13}, {70, 0, 32, 12}, {34, 48, 34, 12}, {70, 24, 32, 12}};
      this.gridColumns = 8;
      this.spreadThreshold = 1;
      this.waterLevel = 3;
      // 240 / 8 gives 30-pixel square cells.
      this.cellSize = SCREEN_WIDTH / this.gridColumns;
      // 320 / 30 is 10 by integer division, plus 1 gives 11 rows, so the rows cover 330 pixels and
      // the bottom edge is fully reached.
      this.cellCount = SCREEN_HEIGHT / this.cellSize + 1;
      this.cellStrength = new int[this.cellCount];
      // 11 * 1 + 30 / 2 + 2 = 28. Row r holds cellStrength[0] - r once started, so when row 0
      // reaches 28 the last row (index 10) holds 18, past the 15 needed to fill its 30-pixel
      // square.
      this.waveLimit = this.cellCount * this.spreadThreshold + this.cellSize / 2 + 2;
      this.creditsScroll = 0;
      this.settingsIndex = 0;
      this.buttonSprites = new short[][]{{48, 72, 5, 30}, {34, 66, 10, 45}, {32, 0, 23, 65}, {13, 0, 19, 112}, {0, 1, 13, 110}};
      this.subClosing = false;
      this.backPressed = false;
      this.subAnimStep = 0;
      this.subStep = 0;
      this.pauseRequested = false;
      this.hasSave = false;
      this.setFullScreenMode(true);
      instance = this;
      this.game = new Game();
   }

   /**
    * Every state change goes through here so menuIndex restarts at 0. The soft keys in states 4,
    * 6, 23, 27 and 29 return with setState(previousState), which records the state being left, so
    * two back presses in a row swap between the same two states.
    */
   public static void setState(byte state) {
      menuIndex = 0;
      previousState = currentState;
      currentState = state;
   }

   /**
    * Same image as drawCover but queued at depth 10 instead of 0, so the intro images at depth 11
    * land above it.
    */
   private void drawIntroCover() {
      Collision.drawImage(69, 0, 0, 20, 0, 10);
   }

   public void drawCover() {
      Collision.drawImage(69, 0, 0, 20, 0, 0);
   }

   /**
    * Runs once per frame in state 19; setState zeroed menuIndex, so the count reaches 11 on the
    * eleventh frame, and only then is GameMIDlet.exitGame called.
    */
   private void drawExitMessage(Graphics g) {
      g.setFont(SMALL_FONT);
      String[] lines = new String[]{"正在退出游戏"};
      g.setFont(SMALL_FONT);

      // One entry today; each extra entry would be drawn 20 pixels lower.
      for (int i = 0; i < lines.length; ++i) {
         Collision.drawOutlinedText(4, lines[i], 120, 60 + i * 20, 17, 16777215, 16711680, 1);
      }

      ++menuIndex;
      if (menuIndex > 10) {
         GameMIDlet.exitGame();
      }

   }

   /**
    * The camera is set to the origin first. The label of the highlighted item is region
    * buttonRects[menuIndex], so the title image shows whichever of the six items the left and
    * right keys selected.
    */
   private void drawTitleScreen(Graphics g) {
      MapScreen.setCamera(0, 0);
      this.fillBackground(g, 0);
      this.drawCover();
      this.drawCursorFrame(149, 316, 1, 101);
      Collision.drawImage(70, 0, 132, 20, 0, 11);
      Collision.drawImage(71, 30, 135, 20, 0, 11);
      Collision.drawImage(72, 40, 100, 36, 0, 11);
      g.setFont(SMALL_FONT);
      Collision.drawRegion(50, 94, 316, this.buttonRects[menuIndex], 36, 0, 100);
   }

   /**
    * On frames where animFrame % 3 is 0 the cursor sits at x, on the others at x + 1, giving a
    * small jitter. With mirrored equal to 1 a second copy with transform 1 is drawn 70 or 71
    * pixels to the left. Each call advances animFrame, so calling this twice in one frame speeds
    * the jitter up.
    */
   private void drawCursorFrame(int x, int y, int mirrored, int layer) {
      if (mirrored == 1) {
         Collision.drawImage(108, this.animFrame % 3 == 0 ? x - 70 : x - 71, y, 36, 1, layer);
      }

      Collision.drawImage(108, this.animFrame % 3 == 0 ? x : x + 1, y, 36, 0, layer);
      this.animFrame = (byte) (this.animFrame > 8 ? 0 : this.animFrame + 1);
   }

   /**
    * Draws the in-game sound panel at the camera-relative position given by paint.
    */
   private void drawSoundSettings(Graphics g, int x, int y) {
      g.setFont(SMALL_FONT);
      this.drawButtonSprite(x - 51, y + 56, 4, 9000);
      Collision.drawRegion(50, x - 26, y - 28, this.buttonRects[3], 36, 0, 9100);
      String[] labels = new String[]{"声音"};
      String[] values = new String[]{"开", "关"};

      // labels has one entry, so this runs once; values[0] is shown while sound is on and
      // values[1] while it is off.
      for (int i = 0; i < labels.length; ++i) {
         Collision.drawText(4, labels[i], x - 30, y + 10 + 30 * i, 36, 0, 9100);
         Collision.drawText(4, values[soundEnabled ? 0 : 1], x + 10, y + 10 + 30 * i, 36, 0, 9100);
      }

      // Runs every frame, so a toggle made in keyPressed takes effect on the next paint.
      if (soundEnabled) {
         this.soundManager.play(0);
      } else {
         this.soundManager.stop();
      }

   }

   /**
    * Pages hold four items each and menuIndex is the page number.
    */
   private void drawMapMenu(Graphics g, int x, int y) {
      g.setFont(SMALL_FONT);
      this.menuPages = (mapMenuItems.length - 1) / 4 + 1;
      // Wraps a page number that is one step out of range: -1 becomes (-1 + 5) % 5 = 4 and 5
      // becomes 0. keyPressed state 27 already clamps paging, so this mostly covers values left by
      // other states.
      if (menuIndex >= this.menuPages || menuIndex < 0) {
         menuIndex = (menuIndex + this.menuPages) % this.menuPages;
      }

      this.drawButtonSprite(x - 51, y + 56, 4, 9000);
      // Page 4 starts at item 16; the loop stops at the end of the array, so that page shows two
      // lines.
      int first = menuIndex * 4;
      Collision.drawRegion(50, x - 26, y - 28, this.buttonRects[2], 36, 0, 9100);

      for (int i = 0; i < 4 && first + i < mapMenuItems.length; ++i) {
         Collision.drawText(4, mapMenuItems[first + i], x, y - 22 + i * 15, 17, 0, 9100);
      }

      // The left arrow appears on every page but the first, and the right arrow on every page but
      // the last.
      if (menuIndex != 0) {
         Collision.drawText(4, "<<", x - 1, y + 40, 24, this.blinkOn ? 16777215 : 16711680, 9100);
      }

      if (menuIndex != this.menuPages - 1) {
         Collision.drawText(4, ">>", x + 1, y + 40, 20, this.blinkOn ? 16777215 : 16711680, 9100);
      }

      this.blinkOn = !this.blinkOn;
   }

   /**
    * offsets[0] and offsets[1] hold the x and y shift for each of the five growing sprite stages,
    * so the panel grows outward from near the screen center.
    */
   private void drawMainMenu(Graphics g, int x, int y) {
      byte[][] offsets = new byte[][]{{-2, -5, -11, -25, -51}, {15, 23, 33, 56, 56}};
      // Opening: steps 0..4 draw stages 0..4, and from step 5 the full panel, four items 20 pixels
      // apart and the cursor beside item menuIndex are drawn.
      if (!this.actionPressed) {
         if (this.animStep < 5) {
            this.drawButtonSprite(x + 120 + offsets[0][this.animStep], y + 160 + offsets[1][this.animStep], this.animStep, 9000);
         } else {
            this.drawButtonSprite(x + 120 + offsets[0][4], y + 160 + offsets[1][4], 4, 9000);
            Collision.drawRegion(50, x + 68 + 32, y + 80 + 5 + 50, this.buttonRects[10], 36, 0, 9100);
            Collision.drawRegion(50, x + 68 + 32, y + 100 + 5 + 50, this.buttonRects[2], 36, 0, 9100);
            Collision.drawRegion(50, x + 68 + 32, y + 120 + 5 + 50, this.buttonRects[3], 36, 0, 9100);
            Collision.drawRegion(50, x + 68 + 32, y + 140 + 5 + 50, this.buttonRects[11], 36, 0, 9100);
            this.drawCursorFrame(x + 54 + 32, y + 80 + menuIndex * 20 + 5 + 50, 0, 9100);
         }
      } else if (this.animStep < 5) {
         this.drawButtonSprite(x + 120 + offsets[0][4 - this.animStep], y + 160 + offsets[1][4 - this.animStep], 4 - this.animStep, 9000);
      } else {
         this.animStep = 0;
         this.actionPressed = false;
         // Item 0 resumes gameplay (7), item 1 opens the map menu (27), item 2 opens the sound
         // panel (29), item 3 goes to the return screen (21); items 1 and 2 also set
         // returnToMainMenu.
         switch (menuIndex) {
            case 0:
               this.creditsScroll = 0;
               setState((byte) 7);
               break;
            case 1:
               this.creditsScroll = 0;
               setState((byte) 27);
               this.returnToMainMenu = true;
               break;
            case 2:
               this.creditsScroll = 0;
               this.returnToMainMenu = true;
               setState((byte) 29);
               break;
            case 3:
               this.creditsScroll = 0;
               setState((byte) 21);
         }
      }

      // After 10 the step goes back to 6 rather than 0, so an open menu stays in the open range
      // (6..10) and never replays the opening frames; only the select key or state 7 resets it to
      // 0.
      this.animStep = (byte) (this.animStep >= 10 ? 6 : this.animStep + 1);
   }

   /**
    * Direct Graphics fill of the whole 240 x 320 screen with an RGB color; 0 gives black.
    */
   public void fillBackground(Graphics g, int color) {
      g.setColor(color);
      g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
   }

   /**
    * Runs on each paint of state 18 after the screen is cleared, resetting the camera and asking
    * the game to open dialog 155.
    */
   private void startGame() {
      MapScreen.setCamera(0, 0);
      this.game.openDialog(155, 0, 0);
   }

   /**
    * Returns sine times 1000, truncated to 10-degree steps; degrees must be 0 or more, since
    * Java's % keeps the sign and a negative remainder gives a negative index. For angles up to 180
    * the index is 9 - |90 - a| / 10: 30 gives index 3 and 500. Above 180 the same is done around
    * 270 and negated: 300 gives |270 - 300| / 10 = 3, index 6, so -866.
    */
   public int sinDegrees(int degrees) {
      return 180 - degrees % 360 >= 0 ? this.sinTable[9 - Math.abs(90 - degrees % 360) / 10] : this.sinTable[9 - Math.abs(270 - degrees % 360) / 10] * -1;
   }

   /**
    * Returns cosine times 1000 with the same table and the same non-negative precondition. Up to
    * 90 it reads index 9 - a / 10 (60 gives 500); from 270 on it reads a % 90 / 10 (300 gives
    * 500). Between 91 and 180 it negates index (a - 90) / 10 (120 gives -500), and between 181 and
    * 269 it negates index 9 - a % 90 / 10 (240 gives -500).
    */
   public int cosDegrees(int degrees) {
      if (90 - degrees % 360 >= 0 || degrees % 360 - 270 >= 0) {
         return 90 - degrees % 360 >= 0 ? this.sinTable[9 - degrees % 360 / 10] : this.sinTable[degrees % 360 % 90 / 10];
      } else {
         return 180 - degrees % 360 >= 0 ? this.sinTable[(degrees % 360 - 90) / 10] * -1 : this.sinTable[9 - degrees % 360 % 90 / 10] * -1;
      }
   }

   /**
    * Image 70 slides in from x 240 at 25 pixels per frame and stops at 0 by frame 10; image 71
    * starts at frame 8 and stops at x 30; image 72 starts at frame 15 and drops 7 pixels per frame
    * until y 100, reached at frame 30.
    */
   private void drawGameIntro(Graphics g) {
      this.drawIntroCover();
      if (this.introFrame > 0) {
         Collision.drawImage(70, Math.max(240 - this.introFrame * 25, 0), 132, 20, 0, 11);
      }

      if (this.introFrame >= 8) {
         Collision.drawImage(71, Math.max(240 - (this.introFrame - 8) * 25, 30), 135, 20, 0, 11);
      }

      if (this.introFrame >= 15) {
         Collision.drawImage(72, 40, Math.min(0 + (this.introFrame - 15) * 7, 100), 36, 0, 11);
      }

      // From frame 25 on the prompt is drawn, hidden on every third frame so it blinks, and
      // keyPressed state 0 starts accepting a key.
      ++this.introFrame;
      if (this.introFrame >= 25) {
         g.setFont(SMALL_FONT);
         if (this.introFrame % 3 != 0) {
            Collision.drawOutlinedText(4, "按任意键继续...", 120, 290, 17, 16777215, 0, 50);
         }
      }

   }

   /**
    * Phases -3, -2 and -1 show an image on a white background (16777215 is 0xFFFFFF); phase 20
    * uses black and no image. Phases -1 and 20 also set the game stage and its backup to 11.
    */
   private void drawLoadingScreen(Graphics g, int phase) {
      Image image = null;
      int bgColor = 0;
      switch (phase) {
         case -3:
            bgColor = 16777215;
            image = Collision.getImage(49);
            break;
         case -2:
            bgColor = 16777215;
            image = Collision.getImage(17);
            break;
         case -1:
            image = Collision.getImage(49);
            this.game.stage = 11;
            this.game.stageBackup = 11;
            bgColor = 16777215;
            break;
         case 20:
            bgColor = 0;
            this.game.stage = 11;
            this.game.stageBackup = 11;
            image = null;
            Collision.getImage(69);
            // Checked before the increment below, so the save is loaded on the second frame of
            // state 20, when menuIndex is 1.
            if (menuIndex == 1) {
               this.loadGame();
            }
            break;
         default:
            break;
      }

      // setState zeroed menuIndex, so frames 1..9 draw the screen and from the tenth frame on
      // keyPressed(48) is called each frame: in states -3, -2 and 20 that advances the state as a
      // real key press would.
      if (++menuIndex < 10) {
         this.fillBackground(g, bgColor);
         if (image != null) {
            // Anchor 3 is HCENTER | VCENTER, so the image is centered on the screen middle at
            // (120, 160).
            g.drawImage(image, 120, 160, 3);
         }
      } else {
         this.keyPressed(48);
      }
   }

   /**
    * Draws one frame for currentState and, in several states, also advances the game (tick in
    * state 7, object, enemy, sprite or NPC updates in states 10, 14 and 16). Queued Collision
    * commands are rendered afterwards by flushSprites in depth order.
    */
   protected void paint(Graphics g) {
      g.setFont(SMALL_FONT);
      switch (currentState) {
         case -3:
            drawLoadingScreen(g, -3);
            break;
         case -2:
            drawLoadingScreen(g, -2);
            break;
         case -1:
            drawLoadingScreen(g, -1);
            break;
         case 0:
            this.fillBackground(g, 0);
            this.soundManager.play(0);
            this.drawGameIntro(g);
            break;
         case 1:
            this.fillBackground(g, 0);
            this.drawLevelStart(g);
            break;
         case 2:
            this.fillBackground(g, 0);
            this.drawTitleScreen(g);
            break;
         case 3:
            this.game.drawScene(g);
            this.drawMainMenu(g, MapScreen.cameraX, MapScreen.cameraY);
            break;
         case 4:
            // The translation stays on g through flushSprites, so queued positions that add the
            // camera offset, as drawSettingsScreen does, land on screen coordinates.
            g.translate(-MapScreen.cameraX, -MapScreen.cameraY);
            this.fillBackground(g, 0);
            this.drawSettingsScreen(g);
            break;
         case 5:
            g.translate(0, 0);
            this.fillBackground(g, 0);
            this.drawTitleMenu(g);
            break;
         case 6:
            this.fillBackground(g, 0);
            this.drawAboutScreen(g);
            break;
         case 7:
            // A pending pause request is honored only after one full tick and draw, and the switch
            // to state 9 is a direct assignment, so previousState and menuIndex are untouched.
            this.game.tick();
            this.game.drawScene(g);
            if (this.pauseRequested) {
               currentState = 9;
            }
            break;
         case 9:
            // Direct white text (16777215 is 0xFFFFFF) with anchor 17, HCENTER | TOP; nothing else
            // is drawn in this state, so the last frame stays under it.
            g.setColor(16777215);
            g.drawString("暂 停", 120, 160, 17);
            this.pauseRequested = false;
            break;
         case 10:
            // While Game.paused is set the scene is neither drawn nor updated and only the dialog
            // box shows; the box is anchored at the bottom edge and opens over four steps.
            if (!Game.paused) {
               this.game.drawScene(g);
               this.game.map.updateObjects();
            }
            this.drawDialogPage(g, MapScreen.cameraX, MapScreen.cameraY + 320, 4);
            // In stage 36 enemies keep moving while a dialog is open.
            if (this.game.stage == 36) {
               this.game.updateEnemies();
            }
            break;
         case 14:
            // The scene keeps updating while the light ring closes over it; the ring moves to
            // state 16 when done.
            this.game.drawScene(g);
            this.game.updateSprites();
            this.game.updateNpcs();
            this.game.updateEnemies();
            this.drawLightRing(g);
            break;
         case 15:
            this.drawWaveGrid(g);
            break;
         case 16:
            // The panel is queued before the scene, but flushSprites sorts by depth, so its depths
            // of 5001 and 5002 decide whether it shows above the scene, not the call order.
            this.drawTransitionEnd(g);
            this.game.drawScene(g);
            this.game.updateEnemies();
            break;
         case 18:
            this.fillBackground(g, 0);
            this.startGame();
            break;
         case 19:
            this.fillBackground(g, 0);
            this.drawExitMessage(g);
            break;
         case 20:
            drawLoadingScreen(g, 20);
            g.setColor(16711680);
            // Red text (16711680 is 0xFF0000) with anchor 33, HCENTER | BOTTOM, drawn straight to
            // g after the loading frame.
            g.drawString("加载中......", 120, 160, 33);
            break;
         case 21:
            this.fillBackground(g, 0);
            this.drawReturnScreen(g);
            break;
         case 23:
            this.drawCreditsScroll(g);
            break;
         case 26:
            this.drawHelpScreen(g);
            break;
         case 27:
            this.game.drawScene(g);
            this.drawMapMenu(g, MapScreen.cameraX + 120, MapScreen.cameraY + 160);
            break;
         case 28:
            this.fillBackground(g, 0);
            this.drawResetProgress(g);
            break;
         case 29:
            this.game.drawScene(g);
            this.drawSoundSettings(g, MapScreen.cameraX + 120, MapScreen.cameraY + 160);
            break;
      }

      // Runs for every state, including those with no case above, so the command queue is emptied
      // on every frame.
      this.flushSprites(g);
      // Drawn after the flush, directly on g, so the energy bar sits above every queued command.
      if (this.game.stage == 36 && !this.game.active && currentState == 7) {
         this.game.drawEnergyBar(g);
      }

   }

   /**
    * Once the level-name panel has finished sliding, fires a stage event and returns to gameplay.
    * Events for stages 11 and 31 fire once, guarded by a flag in Game.cells (stage 31 also needs
    * stageBackup 10); stage 36 saves and fires event 18 on every pass.
    */
   private void drawTransitionEnd(Graphics g) {
      if (this.slideInPanel(g)) {
         switch (this.game.stage) {
            case 11:
               if (Game.cells[1][1] != 1) {
                  this.game.eventArg = 0;
                  this.game.active = true;
                  Game.cells[1][1] = 1;
               }
               break;
            case 31:
               if (Game.cells[31][1] != 1 && this.game.stageBackup == 10) {
                  this.game.eventArg = 21;
                  this.game.active = true;
                  Game.cells[31][1] = 1;
               }
               break;
            case 36:
               // A failed save is swallowed so the transition still reaches event 18 and gameplay.
               try {
                  this.saveGame();
               } catch (Exception e) {
               }

               this.game.eventArg = 18;
               this.game.active = true;
         }

         setState((byte) 7);
      }

   }

   /**
    * Bar width is resetPhase * 240 / 5, so phase 1 gives 48 pixels and phase 5 the full 240.
    * runResetStep is called once per frame, and when it reports completion the state moves to 1
    * and the phase is cleared for the next use.
    */
   private void drawResetProgress(Graphics g) {
      Collision.drawRect(1, MapScreen.cameraX, MapScreen.cameraY + 180, this.game.resetPhase * 240 / 5, 2, true, 36, 65280, 9000);
      if (this.game.runResetStep()) {
         setState((byte) 1);
         this.game.resetPhase = 0;
      }

   }

   /**
    * Same width formula as drawResetProgress, drawn 10 pixels above the bottom edge.
    */
   private void drawLowerBar(Graphics g) {
      Collision.drawRect(1, MapScreen.cameraX, MapScreen.cameraY + 320 - 10, this.game.resetPhase * 240 / 5, 2, true, 36, 65280, 9000);
   }

   /**
    * Bar width is cleanupPhase * 240 / 6, so phase 3 gives 120 pixels; phase 7 hides the bar. When
    * runCleanupStep reports completion, the camera is placed on the player (x + 8, y - 4, clamped
    * to the map), the light ring starts in state 14, and the phase is cleared.
    */
   private void drawLevelStart(Graphics g) {
      MapScreen.setCamera(0, 0);
      if (this.game.cleanupPhase != 7) {
         Collision.drawRect(1, MapScreen.cameraX, MapScreen.cameraY + 320 - 10, this.game.cleanupPhase * 240 / 6, 2, true, 36, 16711680, 9000);
      }

      if (this.game.runCleanupStep()) {
         this.game.cleanupPhase = 7;
         MapScreen.cameraX = this.game.map.clampX(this.game.sprites[Game.playerIndex].x + 8);
         MapScreen.cameraY = this.game.map.clampY(this.game.sprites[Game.playerIndex].y - 4);
         setState((byte) 14);
         this.game.cleanupPhase = 0;
      }

   }

   /**
    * The level name enters from 140 pixels right of center, holds at center for eight frames and
    * leaves to 140 pixels left over fourteen frames in all. After the last offset is drawn the
    * step resets to 0 and true is returned, so the next use starts from the beginning.
    */
   public boolean slideInPanel(Graphics g) {
      short[] offsets = new short[]{140, 90, 40, 0, 0, 0, 0, 0, 0, 0, 0, -40, -90, -140};
      Collision.drawRect(1, MapScreen.cameraX, MapScreen.cameraY + 160 - 10, 240, 20, true, 20, 5853482, 5001);
      Collision.drawText(4, this.game.map.levelName, MapScreen.cameraX + 120 + offsets[this.scrollIndex], MapScreen.cameraY + 160 - 10, 17, 16777215, 5002);
      if (++this.scrollIndex >= offsets.length) {
         this.scrollIndex = 0;
         return true;
      } else {
         return false;
      }
   }

   /**
    * Frame 0 shows for four frames and frame 1 for two, a six-frame loop.
    */
   public void drawAnimatedSprite(Graphics g, int x, int y) {
      byte[][] sprites = new byte[][]{{0, 0, 12, 13}, {13, 0, 12, 12}};
      byte[] frameOrder = new byte[]{0, 0, 0, 0, 1, 1};
      Collision.drawRegion(68, x, y, sprites[frameOrder[this.pageFrame]], 36, 0, 9000);
      if (++this.pageFrame >= frameOrder.length) {
         this.pageFrame = 0;
      }

   }

   /**
    * Resource format: a big-endian short string count, then for each string a short byte length
    * followed by that many UTF-8 bytes. The leading "/" makes the path absolute from the resource
    * root. If reading fails the exception is printed and dialogLines is left null or with unfilled
    * null entries.
    */
   public static void loadDialogs(String path) {
      DataInputStream input = new DataInputStream("".getClass().getResourceAsStream(new StringBuffer().append("/").append(path).toString()));
      dialogLines = null;

      try {
         short count = input.readShort();
         dialogLines = new String[count];

         for (int i = 0; i < count; ++i) {
            byte[] raw = new byte[input.readShort()];
            input.readFully(raw);
            dialogLines[i] = new String(raw, "UTF-8");
         }

         input.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Called on every dialog frame: the listed ids get color 1593471, id 136 gets 16717591, and
    * every other id gets 0, which is black.
    */
   public void updateTextColor() {
      if (dialogId != 9 && dialogId != 10 && dialogId != 11
              && dialogId != 12 && dialogId != 13 && dialogId != 14
              && dialogId != 15 && dialogId != 17 && dialogId != 18
              && dialogId != 19 && dialogId != 20 && dialogId != 30
              && dialogId != 51 && dialogId != 54 && dialogId != 58
              && dialogId != 59 && dialogId != 60 && dialogId != 76
              && dialogId != 77 && dialogId != 78 && dialogId != 85
              && dialogId != 86 && dialogId != 94 && dialogId != 123
              && dialogId != 140 && dialogId != 141 && dialogId != 142
              && dialogId != 143 && dialogId != 144 && dialogId != 145
              && dialogId != 146) {
         if (dialogId == 136) {
            textColor = 16717591;
         } else {
            textColor = 0;
         }
      } else {
         textColor = 1593471;
      }

   }

   /**
    * menuIndex drives the box: while it is below steps the box opens with no text; after that one
    * more character is revealed per frame. With charsPerLine 11, line one shows characters from
    * pageIndex * 11 up to 11 more, and line two starts once more than 11 are revealed.
    */
   private void drawDialogPage(Graphics g, int x, int y, int steps) {
      this.updateTextColor();
      if (!pageEnded) {
         if (menuIndex < steps) {
            Collision.drawRegion(53, x + this.sliderOffsets[menuIndex][0], y + this.sliderOffsets[menuIndex][1], this.sliderRects[menuIndex], 36, 0, 5000);
            revealedChars = 0;
         } else {
            // revealedChars counts revealed characters across both lines and is capped at charsPerLine
            // * 2 (22 with the default 11), which fits the byte.
            revealedChars = (byte) Math.min(revealedChars + 1, charsPerLine * 2);
            int length = dialogLines[dialogId].length();
            if (speakerId != -1) {
               this.drawIcon(x + 14, y - 65, speakerId);
            }

            // Drawn each text frame: the full box (row 4), the portrait chosen by portraitIndex
            // and, above them, the speaker icon when speakerId is not -1.
            Collision.drawRegion(53, x + this.sliderOffsets[4][0], y + this.sliderOffsets[4][1], this.sliderRects[4], 36, 0, 5000);
            Collision.drawRegion(55, x + 14, y - 50, this.portraitRects[portraitIndex], 36, 0, 5000);
            g.setFont(SMALL_FONT);
            Collision.drawText(4, dialogLines[dialogId].substring(Math.min(pageIndex * charsPerLine, length), Math.min(length, pageIndex * charsPerLine + Math.min(revealedChars, charsPerLine))), x + 14, y - 48, 20, textColor, 5001);
            // (length + charsPerLine - 1) / charsPerLine is the line count rounded up, so this
            // tests whether a line follows the current one. A 30-character string has (30 + 10) /
            // 11 = 3 lines: on pageIndex 0 both lines show, and on pageIndex 2 only the third line
            // exists.
            if (revealedChars >= charsPerLine && pageIndex < (dialogLines[dialogId].toCharArray().length + charsPerLine - 1) / charsPerLine - 1) {
               Collision.drawText(4, dialogLines[dialogId].substring(Math.min((pageIndex + 1) * charsPerLine, length), Math.min(length, (pageIndex + 1) * charsPerLine + Math.min(revealedChars - charsPerLine, charsPerLine))), x + 14, y - 28, 20, textColor, 5001);
            }

            // Animated marker at the right edge of the box, x + 227.
            this.drawAnimatedSprite(g, x + 163 + 64, y - 1);
         }
      } else if (menuIndex < steps) {
         Collision.drawRegion(53, x + this.sliderOffsets[steps - menuIndex][0], y + this.sliderOffsets[steps - menuIndex][1], this.sliderRects[steps - menuIndex], 36, 0, 5000);
         if (Game.paused) {
            this.fillBackground(g, 0);
         }
      } else {
         // A dialog opened while Game.paused is set returns to the title state and clears that
         // flag; any other dialog returns to gameplay.
         if (Game.paused) {
            setState((byte) 2);
            Game.paused = false;
         } else {
            setState((byte) 7);
         }

         // Every dialog takes the same path: page state is reset for the next dialog, and
         // game.statusPhase is cleared only when no game event is active.
         switch (dialogId) {
            default:
               pageEnded = false;
               pageIndex = 0;
               if (!this.game.active) {
                  this.game.statusPhase = 0;
               }
         }
      }

      // After 11 the counter goes back to 5, so once the text phase starts it stays above 4, which
      // both the text branch and keyPressed state 10 require.
      menuIndex = menuIndex > 10 ? 5 : menuIndex + 1;
   }

   /**
    * Eight regions of image 36, so index must be 0..7.
    */
   public void drawIcon(int x, int y, int index) {
      short[][] frames = new short[][]{{0, 0, 28, 36}, {28, 0, 29, 34}, {57, 0, 30, 33}, {0, 36, 35, 34}, {35, 34, 28, 36}, {93, 37, 28, 33}, {63, 34, 30, 36}, {87, 0, 32, 33}};
      Collision.drawRegion(36, x, y, frames[index], 36, 0, 5000);
   }

   /**
    * Covers the screen with an 11 x 8 grid of black squares growing from the center of each
    * 30-pixel cell; side is min(2 * strength, 30), so strength 5 gives a 10 x 10 square.
    * game.active is forced off on every frame of this state.
    */
   private void drawWaveGrid(Graphics g) {
      this.game.active = false;
      g.translate(-MapScreen.cameraX, -MapScreen.cameraY);
      int row;
      int col;
      if (this.cellStrength[0] < this.waveLimit) {
         for (row = 0; row < this.cellCount; ++row) {
            for (col = 0; col < this.gridColumns; ++col) {
               Collision.drawRect(1, MapScreen.cameraX + this.cellSize / 2 + col * this.cellSize - (this.cellStrength[row] > this.cellSize / 2 ? this.cellSize / 2 : this.cellStrength[row]), MapScreen.cameraY + this.cellSize / 2 + row * this.cellSize - (this.cellStrength[row] > this.cellSize / 2 ? this.cellSize / 2 : this.cellStrength[row]), this.cellStrength[row] * 2 > this.cellSize ? this.cellSize : this.cellStrength[row] * 2, this.cellStrength[row] * 2 > this.cellSize ? this.cellSize : this.cellStrength[row] * 2, true, 20, 0, 500);
            }
         }
      } else {
         // When the wave is complete the next state depends on the player: with no hp left the
         // game goes to the return screen after syncTable and copying column 10 into column 12 of
         // every levelData row; otherwise it goes to state 18 if Game.paused is set, else to state
         // 1.
         if (this.game.sprites[Game.playerIndex].hp <= 0) {
            setState((byte) 21);
            this.game.syncTable();

            for (row = 0; row < Game.levelData.length; ++row) {
               Game.levelData[row][12] = Game.levelData[row][10];
            }
         } else if (Game.paused) {
            setState((byte) 18);
         } else {
            setState((byte) 1);
         }

         // The counters are cleared on the frame that switches state, and the increment below
         // still runs, so the next wave starts with row 0 at 1.
         for (row = 0; row < this.cellCount; ++row) {
            this.cellStrength[row] = 0;
         }
      }

      this.cellStrength[0]++;

      // Rows are walked in order, so a row that passes the threshold in this pass pushes the next
      // row in the same pass. Row r therefore holds cellStrength[0] - r once it has started: with
      // row 0 at 3, row 1 holds 2 and row 2 holds 1.
      for (row = 0; row < this.cellStrength.length - 1; ++row) {
         if (this.cellStrength[row] > this.spreadThreshold) {
            this.cellStrength[row + 1]++;
         }
      }

   }

   /**
    * Uses the last cellStrength slot as a frame counter k. Four arcs of a 400-pixel circle
    * centered on the screen start at 0, 90, 180 and 270 with a sweep of (10 - k) * 9, from 90 at k
    * 0 down to 9 at k 9. At k 10 the state moves to 16 and the counter is reset, and the increment
    * below leaves it at 1.
    */
   private void drawLightRing(Graphics g) {
      if (this.cellStrength[this.cellStrength.length - 1] < 10) {
         for (int i = 0; i < 4; ++i) {
            Collision.drawArc(2, MapScreen.cameraX - 200 + 120, MapScreen.cameraY - 200 + 160, 400, 400, 90 * i, (10 - this.cellStrength[this.cellStrength.length - 1]) * 9, true, 20, 0, 9999);
         }
      } else {
         setState((byte) 16);
         this.cellStrength[this.cellStrength.length - 1] = 0;
      }

      ++this.cellStrength[this.cellStrength.length - 1];
   }

   private void drawCreditsScroll(Graphics g) {
      this.fillBackground(g, 0);
      g.setFont(SMALL_FONT);
      Collision.drawRegion(50, 94, 24, this.buttonRects[6], 36, 0, 50);
      Collision.drawRect(1, MapScreen.cameraX, MapScreen.cameraY + 25, 240, 1, true, 20, 16711680, 1);

      for (int i = 0; i < storyIntro.length; ++i) {
         if (300 + i * 17 - this.creditsScroll > 50 && 300 + i * 17 - this.creditsScroll <= 285) {
            Collision.drawText(4, storyIntro[i], 120, 300 + i * 17 - this.creditsScroll, 17, 16777215, 50);
         }
      }

      this.fillBackground(g, 0);
      if (++this.creditsScroll >= storyIntro.length * 17 + 300) {
         this.creditsScroll = 0;
      }

   }

   /**
    * The heading is region 9 of image 50, with a one-pixel line under it at y 25.
    */
   private void drawHelpScreen(Graphics g) {
      this.fillBackground(g, 0);
      g.setFont(SMALL_FONT);
      Collision.drawRegion(50, 94, 24, this.buttonRects[9], 36, 0, 50);
      Collision.drawRect(1, MapScreen.cameraX, MapScreen.cameraY + 25, 240, 1, true, 20, 16711680, 1);

      for (int i = 0; i < helpLines.length; ++i) {
         Collision.drawText(4, helpLines[i], 120, 40 + i * 18, 17, 16777215, 50);
      }

   }

   /**
    * Same layout as drawHelpScreen, with heading region 4 and text starting lower.
    */
   private void drawAboutScreen(Graphics g) {
      this.fillBackground(g, 0);
      g.setFont(SMALL_FONT);
      Collision.drawRegion(50, 94, 24, this.buttonRects[4], 36, 0, 50);
      Collision.drawRect(1, MapScreen.cameraX, MapScreen.cameraY + 25, 240, 1, true, 20, 16711680, 1);

      for (int i = 0; i < aboutLines.length; ++i) {
         Collision.drawText(4, aboutLines[i], 120, 80 + i * 18, 17, 16777215, 50);
      }

   }

   /**
    * Stages 0..2 draw a single region each. Stage 3 draws a caps-and-middle bar: row 3 with
    * transform 1 at x, one row-4 piece at x + 19 and row 3 again at x + 32. Stage 4 widens it with
    * five row-4 pieces at x + 19, 32, 45, 58 and 71 and the right cap at x + 84. Any other stage
    * draws nothing.
    */
   private void drawButtonSprite(int x, int y, int stage, int layer) {
      switch (stage) {
         case 0:
         case 1:
         case 2:
            Collision.drawRegion(51, x, y, this.buttonSprites[stage], 36, 0, layer);
            break;
         case 3:
            Collision.drawRegion(51, x, y, this.buttonSprites[3], 36, 1, layer);
            Collision.drawRegion(51, x + 19, y - 1, this.buttonSprites[4], 36, 0, layer);
            Collision.drawRegion(51, x + 32, y, this.buttonSprites[3], 36, 0, layer);
            break;
         case 4:
            Collision.drawRegion(51, x, y, this.buttonSprites[3], 36, 1, layer);

            for (int i = 0; i < 5; ++i) {
               Collision.drawRegion(51, x + 19 + 13 * i, y - 1, this.buttonSprites[4], 36, 0, layer);
            }

            Collision.drawRegion(51, x + 84, y, this.buttonSprites[3], 36, 0, layer);
            break;
         default:
            break;
      }

   }

   /**
    * Same animation pattern as drawMainMenu, on subAnimStep. subClosing plays the closing frames.
    * backPressed makes the close go back instead of opening an item. The way back leads to
    * state 3 when returnToMainMenu is set, else to state 2.
    */
   private void drawTitleMenu(Graphics g) {
      this.drawCover();
      byte[][] offsets = new byte[][]{{-2, -5, -11, -25, -51}, {15, 23, 33, 56, 56}};
      if (!this.subClosing) {
         if (this.subAnimStep < 5) {
            this.drawButtonSprite(120 + offsets[0][this.subAnimStep], 160 + offsets[1][this.subAnimStep], this.subAnimStep, 60);
         } else {
            this.drawButtonSprite(120 + offsets[0][4], 160 + offsets[1][4], 4, 60);
            // Two items, regions 6 and 9, 20 pixels apart, so menuIndex here is 0 or 1, as the
            // wrap in keyPressed state 5 keeps it.
            Collision.drawRegion(50, 100, 160, this.buttonRects[6], 36, 0, 70);
            Collision.drawRegion(50, 100, 180, this.buttonRects[9], 36, 0, 70);
            this.drawCursorFrame(86, 110 + menuIndex * 20 + 50, 0, 70);
         }
      } else if (this.subAnimStep < 5) {
         this.drawButtonSprite(120 + offsets[0][4 - this.subAnimStep], 160 + offsets[1][4 - this.subAnimStep], 4 - this.subAnimStep, 60);
      } else {
         this.subAnimStep = 0;
         this.subClosing = false;
         if (this.backPressed) {
            if (this.returnToMainMenu) {
               setState((byte) 3);
               this.returnToMainMenu = false;
            } else {
               setState((byte) 2);
            }

            this.backPressed = false;
         } else {
            // Item 0 opens the scrolling story (23) and item 1 the help screen (26); both start
            // the scroll from 0.
            switch (menuIndex) {
               case 0:
                  this.creditsScroll = 0;
                  setState((byte) 23);
                  break;
               case 1:
                  this.creditsScroll = 0;
                  setState((byte) 26);
            }
         }
      }

      // Same wrap as drawMainMenu: after 10 the step goes back to 6, keeping an open menu open.
      this.subAnimStep = (byte) (this.subAnimStep >= 10 ? 6 : this.subAnimStep + 1);
   }

   /**
    * Full-screen version of the sound setting for state 4; like drawSoundSettings it plays or
    * stops the sound on every frame according to soundEnabled.
    */
   private void drawSettingsScreen(Graphics g) {
      this.fillBackground(g, 0);
      g.setFont(SMALL_FONT);
      Collision.drawRegion(50, 94, 24, this.buttonRects[3], 36, 0, 50);
      Collision.drawRect(1, MapScreen.cameraX, MapScreen.cameraY + 25, 240, 1, true, 20, 16711680, 1);
      String[] labels = new String[]{"声音"};
      String[] values = new String[]{"开", "关"};

      for (int i = 0; i < labels.length; ++i) {
         Collision.drawOutlinedText(4, labels[i], 70 + MapScreen.cameraX, 90 + 30 * i + MapScreen.cameraY, 17, 16777215, 16711680, 50);
         Collision.drawOutlinedText(4, values[soundEnabled ? 0 : 1], 140 + MapScreen.cameraX, 90 + 30 * i + MapScreen.cameraY, 17, 16777215, 16711680, 50);
      }

      if (soundEnabled) {
         this.soundManager.play(0);
      } else {
         this.soundManager.stop();
      }

   }

   /**
    * Each case handles the key for one state; states with no case ignore keys, apart from keyDown
    * being set.
    */
   public void keyPressed(int keyCode) {
      keyDown = true;
      switch (currentState) {
         // The two splash states accept any key. The first moves to the second and frees image 49;
         // the second frees image 17 and moves to loading (20).
         case -3:
            setState((byte) -2);
            Collision.releaseImage(49);
            break;
         case -2:
            Collision.releaseImage(17);
            setState((byte) 20);
            break;
         // Keys are ignored until the intro animation has reached frame 25.
         case 0:
            if (this.introFrame >= 25) {
               setState((byte) 2);
               Collision.releaseImage(69);
            }
            break;
         case 2:
            // Select is OK, fire or key 5.
            switch (keyCode) {
               case -6:
               case -5:
               case 53:
                  // Item 0 loads the save when one exists and goes to state 1; with no save it and
                  // item 1 both go to the reset progress screen (28). Items 2, 3 and 4 open states
                  // 5, 4 and 6; item 5 stops and releases the sound, then shows the exit message
                  // (19).
                  switch (menuIndex) {
                     case 0:
                        if (this.hasSave) {
                           this.loadGame();
                           setState((byte) 1);
                        } else {
                           setState((byte) 28);
                        }
                        break;
                     case 1:
                        setState((byte) 28);
                        break;
                     case 2:
                        setState((byte) 5);
                        break;
                     case 3:
                        setState((byte) 4);
                        break;
                     case 4:
                        setState((byte) 6);
                        break;
                     case 5:
                        this.soundManager.stop();
                        this.soundManager.release();
                        setState((byte) 19);
                  }
                  break;
               case -4:
               case 54:
                  // Right or 6 and left or 4 wrap across the six items, 5 to 0 and 0 to 5.
                  menuIndex = menuIndex == 5 ? 0 : menuIndex + 1;
                  break;
               case -3:
               case 52:
                  menuIndex = menuIndex == 0 ? 5 : menuIndex - 1;
            }
            break;
         case 3:
            switch (keyCode) {
               case -6:
               case -5:
               case 53:
                  // Only starts the closing animation; drawMainMenu acts on menuIndex once the
                  // closing frames end.
                  this.actionPressed = true;
                  this.animStep = 0;
                  break;
               case -2:
               case 56:
                  // Down or 8 and up or 2 wrap across the four items.
                  menuIndex = menuIndex == 3 ? 0 : menuIndex + 1;
                  break;
               case -1:
               case 50:
                  menuIndex = menuIndex == 0 ? 3 : menuIndex - 1;
                  break;
               default:
                  break;
            }
            break;
         case 4:
         case 29:
            switch (keyCode) {
               // Both soft keys return to the state that opened this screen.
               case -11:
               case -7:
                  setState(previousState);
                  break;
               case -6:
               case -4:
               case -3:
               case -2:
               case -1:
               case 50:
               case 52:
               case 54:
               case 56:
                  // Every listed key flips the flag, so left and right both toggle; the draw
                  // method applies the new value on the next frame.
                  soundEnabled = !soundEnabled;
            }
            break;
         case 5:
            switch (keyCode) {
               // Soft-right closes the menu and goes back; drawTitleMenu checks backPressed
               // once the closing frames finish.
               case -7:
                  menuIndex = 0;
                  this.subAnimStep = 0;
                  this.backPressed = true;
                  this.subClosing = true;
                  break;
               // Closes without backPressed, so drawTitleMenu opens the item at menuIndex once the
               // closing frames end.
               case -6:
               case -5:
               case 53:
                  this.subAnimStep = 0;
                  this.subClosing = true;
                  break;
               case -2:
               case 56:
                  // Two items, so both directions just flip between 0 and 1.
                  menuIndex = menuIndex == 1 ? 0 : menuIndex + 1;
                  break;
               case -1:
               case 50:
                  menuIndex = menuIndex == 0 ? 1 : menuIndex - 1;
                  break;
               default:
                  break;
            }
            break;
         case 6:
         case 23:
            switch (keyCode) {
               // Soft keys go back to the state that opened the scroll or the about screen.
               case -11:
               case -7:
                  setState(previousState);
                  break;
               default:
                  break;
            }
            break;
         case 7:
            // The key is forwarded to the game first, then handled here as well.
            this.game.sendCommand(keyCode);
            switch (keyCode) {
               case -7:
                  // The right soft key does nothing in follow mode. With the spotlight on it
                  // switches it off and clears the three attachment flags; otherwise it stops the
                  // sound if enabled and pauses.
                  if (!this.game.map.followMode) {
                     if (MapScreen.spotlightOn) {
                        MapScreen.spotlightOn = false;
                        this.game.map.attachedToActor = false;
                        this.game.map.attachedToChest47 = false;
                        this.game.map.attachedToChest49 = false;
                     } else {
                        if (soundEnabled) {
                           this.soundManager.stop();
                        }

                        setState((byte) 9);
                     }
                  }
                  break;
               case -6:
                  // animStep is reset so the in-game menu replays its opening animation; the menu
                  // is blocked while the spotlight is on or Game.frozen is set.
                  this.animStep = 0;
                  if (!MapScreen.spotlightOn && !Game.frozen) {
                     setState((byte) 3);
                  }
            }
            break;
         case 9:
            switch (keyCode) {
               // Resumes gameplay and restarts the sound if it is enabled.
               case -7:
                  setState((byte) 7);
                  if (soundEnabled) {
                     this.soundManager.play(0);
                  }
            }
            break;
         case 10:
            switch (keyCode) {
               case -5:
               case 53:
                  // Keys count only after the opening steps (menuIndex above 4) and before the
                  // last page ends. The first press reveals both current lines at once; the next
                  // either moves two lines on, when at least one line follows the current pair, or
                  // ends the dialog. With 3 lines: at page 0, 0 < 3 - 2 holds and the page moves
                  // to 2; at page 2 the dialog ends.
                  if (!pageEnded && menuIndex > 4) {
                     if (pageIndex < (dialogLines[dialogId].toCharArray().length + charsPerLine - 1) / charsPerLine - 2) {
                        if (revealedChars < charsPerLine * 2) {
                           revealedChars = (byte) (charsPerLine * 2);
                        } else {
                           pageIndex += 2;
                           revealedChars = 0;
                        }
                     } else if (revealedChars < charsPerLine * 2) {
                        revealedChars = (byte) (charsPerLine * 2);
                     } else {
                        pageEnded = true;
                        // Resetting menuIndex restarts the counter so drawDialogPage plays the
                        // closing frames from the first one.
                        menuIndex = 0;
                     }
                  }
                  break;
            }
            break;
         case 20:
            // The loading screen accepts a key only from its fifth frame on; drawLoadingScreen
            // itself calls in here on its tenth frame.
            if (menuIndex >= 5) {
               setState((byte) 0);
            }
            break;
         case 26:
            switch (keyCode) {
               // Help always returns to the secondary menu (5), not to previousState.
               case -7:
                  setState((byte) 5);
            }
            break;
         case 27:
            switch (keyCode) {
               case -7:
                  setState(previousState);
                  break;
               case -4:
               case 54:
                  // Paging is clamped to the page range here, unlike the wrap in drawMapMenu.
                  if (menuIndex < this.menuPages - 1) {
                     menuIndex++;
                  }
                  break;
               case -3:
               case 52:
                  if (menuIndex > 0) {
                     menuIndex--;
                  }
                  break;
            }
            break;
         default:
            break;
      }

   }

   /**
    * Only gameplay needs releases; keyDown is cleared in every state.
    */
   public void keyReleased(int keyCode) {
      keyDown = false;
      if (currentState == 7) {
         this.game.releaseKeys();
      }

   }

   /**
    * Shown for 11 frames before going to state 2. returnToMainMenu is cleared so the next menu close
    * does not go to state 3.
    */
   private void drawReturnScreen(Graphics g) {
      MapScreen.setCamera(0, 0);
      g.setFont(SMALL_FONT);
      Collision.drawText(4, "正在返回主界面", 120, 160, 17, 16777215, 1);
      if (++menuIndex > 10) {
         this.returnToMainMenu = false;
         setState((byte) 2);
      }

   }

   /**
    * Renders every queued Collision command in depth order, then empties the queue so the next
    * frame starts fresh.
    */
   private void flushSprites(Graphics g) {
      sortSprites();

      for (int i = 0; i < Collision.commandCount; ++i) {
         Collision.render(g, Collision.commandOrder[i]);
      }

      Collision.commandCount = 0;
   }

   // insertion sort of the queued draw commands by depth
   private void sortSprites() {
      // Only commandOrder is permuted; commandDepth is left as is. The strict less-than keeps
      // commands of equal depth in the order they were queued, so later calls at the same depth
      // draw on top. Depths 5000, 9000, 5001 come out as 5000, 5001, 9000.
      for (int i = 1; i < Collision.commandCount; ++i) {
         if (Collision.commandDepth[Collision.commandOrder[i]] < Collision.commandDepth[Collision.commandOrder[i - 1]]) {
            int command = Collision.commandOrder[i];
            int j = i - 1;

            // The first shift needs no test because the check above already found command i
            // shallower than command i - 1.
            do {
               Collision.commandOrder[j + 1] = Collision.commandOrder[j];
            } while (--j >= 0 && Collision.commandDepth[command] < Collision.commandDepth[Collision.commandOrder[j]]);

            Collision.commandOrder[j + 1] = command;
         }
      }

   }

   /**
    * Sound is stopped first in every case. When shown while paused, the state returns to gameplay
    * with a pause request, so paint runs one game frame and then goes straight back to the pause
    * screen. In states above 0 the sound restarts if it is enabled.
    */
   public void showNotify() {
      this.soundManager.stop();
      if (currentState == 9) {
         setState((byte) 7);
         this.pauseRequested = true;
         this.repaint();
      } else if (soundEnabled && currentState > 0) {
         this.soundManager.play(0);
      }

   }

   /**
    * Hiding the canvas during gameplay pauses it, so the game does not run while hidden.
    */
   public void hideNotify() {
      this.soundManager.stop();
      if (currentState == 7) {
         setState((byte) 9);
         this.repaint();
      }

   }

   /**
    * Deletes the whole named store; any exception, such as the store not existing yet, is printed
    * and ignored.
    */
   public void clearSave() {
      try {
         RecordStore.deleteRecordStore("AtlantisII");
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * The true flag creates the store when it is missing; on failure recordStore keeps whatever
    * value it had.
    */
   private void openSave() {
      try {
         this.recordStore = RecordStore.openRecordStore("AtlantisII", true);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * The store is deleted and reopened before writing, so the new record is the first one in a
    * fresh store, ID 1, which is the ID loadGame reads. The write order must match loadGame
    * exactly: flag, eight single bytes, then order, cells as bytes and levelData as shorts.
    */
   public void saveGame() throws Exception {
      this.game.syncTable();
      this.hasSave = true;
      this.clearSave();
      this.openSave();
      ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
      DataOutputStream dataOut = new DataOutputStream(byteOut);
      dataOut.writeBoolean(this.hasSave);
      dataOut.writeByte(this.game.stage);
      dataOut.writeByte(this.game.stageBackup);
      dataOut.writeByte(Game.capacity);
      dataOut.writeByte(Game.defaultMode);
      dataOut.writeByte(Game.playerIndex);
      dataOut.writeByte(this.game.mode);
      dataOut.writeByte(this.game.armed);
      dataOut.writeByte(this.game.stageVariant);

      int levelRow;
      int levelCol;
      for (levelRow = 0; levelRow < Game.order.length; ++levelRow) {
         dataOut.writeByte(Game.order[levelRow]);
      }

      // Every row is written with the width of row 1, so all rows must share that width and there
      // must be at least two rows.
      for (levelRow = 0; levelRow < Game.cells.length; ++levelRow) {
         for (levelCol = 0; levelCol < Game.cells[1].length; ++levelCol) {
            dataOut.writeByte(Game.cells[levelRow][levelCol]);
         }
      }

      for (levelRow = 0; levelRow < Game.levelData.length; ++levelRow) {
         for (levelCol = 0; levelCol < Game.levelData[1].length; ++levelCol) {
            dataOut.writeShort(Game.levelData[levelRow][levelCol]);
         }
      }

      // The bytes are taken before the streams are closed; the store is closed in the finally
      // block even when addRecord throws.
      byte[] bytes = byteOut.toByteArray();
      byteOut.close();
      dataOut.close();
      try {
         this.recordStore.addRecord(bytes, 0, bytes.length);
      } finally {
         this.recordStore.closeRecordStore();
      }
   }

   /**
    * Reads record 1 back in exactly the order saveGame wrote it and returns true. Any failure,
    * such as no store, no record or too few bytes, closes the store, prints the error and returns
    * false, and fields read before the failure keep their new values.
    */
   public boolean loadGame() {
      this.openSave();

      try {
         ByteArrayInputStream byteIn = new ByteArrayInputStream(this.recordStore.getRecord(1));
         DataInputStream dataIn = new DataInputStream(byteIn);
         // The reads below still see every byte, because closing a ByteArrayInputStream has no
         // effect.
         byteIn.close();
         dataIn.close();
         this.hasSave = dataIn.readBoolean();
         this.game.stage = dataIn.readByte();
         this.game.stageBackup = dataIn.readByte();
         Game.capacity = dataIn.readByte();
         Game.defaultMode = dataIn.readByte();
         Game.playerIndex = dataIn.readByte();
         this.game.mode = dataIn.readByte();
         this.game.armed = dataIn.readByte();
         this.game.stageVariant = dataIn.readByte();

         int levelRow;
         int levelCol;
         // readByte and readShort sign-extend, so values come back as they were written, provided
         // they fitted the byte or short when written.
         for (levelRow = 0; levelRow < Game.order.length; ++levelRow) {
            Game.order[levelRow] = dataIn.readByte();
         }

         for (levelRow = 0; levelRow < Game.cells.length; ++levelRow) {
            for (levelCol = 0; levelCol < Game.cells[1].length; ++levelCol) {
               Game.cells[levelRow][levelCol] = dataIn.readByte();
            }
         }

         for (levelRow = 0; levelRow < Game.levelData.length; ++levelRow) {
            for (levelCol = 0; levelCol < Game.levelData[1].length; ++levelCol) {
               Game.levelData[levelRow][levelCol] = dataIn.readShort();
            }
         }

         this.recordStore.closeRecordStore();
         return true;
      } catch (Exception e) {
         // The store may be null or already closed here, so a second failure is ignored and the
         // original error is still printed.
         try {
            this.recordStore.closeRecordStore();
         } catch (RecordStoreException ignored) {
         }

         e.printStackTrace();
         System.out.println("READ ERROR!");
         return false;
      }
   }

   static {
      // Font.getFont(face, style, size) with 0, 0 is the plain system face; sizes 8, 0 and 16 are
      // SIZE_SMALL, SIZE_MEDIUM and SIZE_LARGE.
      SMALL_FONT = Font.getFont(0, 0, 8);
      MEDIUM_FONT = Font.getFont(0, 0, 0);
      LARGE_FONT = Font.getFont(0, 0, 16);
      // The program starts in the first splash state, and previousState starts equal to it.
      currentState = -3;
      previousState = -3;
      menuIndex = 0;
      totalTicks = 0;
      firstRun = true;
      score = 0;
      soundEnabled = true;
      revealedChars = 0;
      pageIndex = 0;
      dialogId = 0;
      portraitIndex = 0;
      // No speaker icon until a dialog sets one.
      speakerId = -1;
      pageEnded = false;
      // Characters per dialog line. A page shows two lines, and revealedChars is capped at twice this
      // value, so it must stay at or below 63 to fit the byte.
      charsPerLine = 11;
   }
}
