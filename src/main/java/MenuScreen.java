import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

// Each menu screen is defined by a list of menu option labels and a matching
// list of actions. The low 8 bits of an action hold its argument, the higher
// bits select what the action does.
//
// Here's a list of all valid actions:
//
// 0x00200  Go to the menu with the given index
// 0x02000  Toggle the option with the given index
// 0x04000  Redefine the key with the given index
// 0x08000  Set the menu state to the given value
// 0x10000  Leave the menu and return the given value
//
public class MenuScreen extends BaseScreen implements CommandListener {

  // This state indicates what action is in progress or what menu screen is shown
  public int state = 0;

  public static int screenMode;

  public SpriteImage mainSprite;

  // Title image and font
  public SpriteImage titleSprite = null;
  public SpriteImage frameSprite = null;
  public Font titleFont;
  public int revealHeight;              // Visible height of the title sprite
  public int titleBaseline;
  public int titleScroll;

  // Intro sprite
  public SpriteImage introSprite = null;

  /**
   * Row j of menuItems pairs with entry j of menuActions at the same menu index, so both tables
   * must keep the same shape. Adding a label without an action, or the reverse, breaks drawing and
   * selection.
   */
  public static final String menuItems[][] = { new String[] { "New Game", "Options", "High Scores", "Help", "Exit" },
                                        new String[] { "Game Help", "Controls", "Back" },
                                        new String[] { "Accel Help", "Accel", "Brake", "Left", "Right", "Turbo", "Pause", "Back" },
                                        new String[] { "Music", "Sound", "Rumble", "Back" },
                                        new String[] { "Continue Game", "New Game", "Options", "High Scores", "Help", "Exit" }
  };

  /**
   * Each value is a high command plus an argument in its low 8 bits. 0x203 means go to menu 3,
   * 0x4005 means redefine key slot 5, and 0x100ff means leave the menu and return 0xff.
   */
  public static final int menuActions[][] = {
      new int[] {  0x10000, 0x203, 0x10065, 0x201, 0x100ff },
      new int[] {  0x10003, 0x202, 0x200 },
      new int[] {  0x2008, 0x4000, 0x4001, 0x4002, 0x4003,
                   0x4005, 0x4004, 0x200 },
      new int[] {  0x2006, 0x200a, 0x2009, 0x200 },
      new int[] {  0x10004, 0x10000, 0x203, 0x10065, 0x201, 0x100ff }
    };

  // List of menu labels
  public String[] labels;
  public int menuIndex = 0;
  // Offsets for the current menu list and visibility info
  public int selectedItem = 0;
  public int visibleRows = 0;
  public int scrollTop = 0;

  // Key that was pressed.
  // 1 = up, 2 = down, 3 = left, 4 = right, 5 = enter
  public static int pendingKey = 0;

  // Position of first menu item to show
  public int firstRowY = 0;

  public int blinkCount = 0,frameTimer = 0;
  public int highlightColor;

  // Size and position of the scrolling text
  public int creditsY;
  public int lineY;
  public int lineCount;
  public String[] wrappedLines;
  public int textHeight = 0;

  public TextBox nameBox;
  public Command okCommand;
  public String playerName;

  public static final String[] placeLabels = { "1st", "2nd", "3rd", "4th" };

  public boolean prefsDirty = false;

  // Temporary for title screen
  public Font largeFont;
  public Font smallFont;

  public String levelTitle;
  public boolean bonusShown;
  public int stageNumber = 0;

  // Bonuses
  public int stageBonus = 0;
  public int timeBonus = 0;
  public int extraBonus = 0;

  public MenuScreen(int id) {
    state = id;
    screenMode = 0;
  }

  /**
   * Mode 0 draws into the back buffer and only blits it. Every other mode draws straight to the
   * screen Graphics.
   */
  public final void paintContent(Graphics g) {
    if (screenMode != 0)
      super.setGraphics(g);
    else
      super.setGraphics(super.backGraphics);

    switch (screenMode) {

      case 0:
        // Just blit backbuffer
        if (super.backGraphics != null)
          g.drawImage(super.backImage,0,0,Graphics.TOP|Graphics.LEFT);
        break;

      // Intro logos
      case 1:
        switch (state) {

          case 0:
            // First intro logo
            super.clearScreen();
            introSprite.draw(0);
            break;

          case 1:
            // Title logo with copyright lines
            super.clearScreen();
            mainSprite.draw(0);
            g.setFont(smallFont);
            g.setColor(0xFFFFFF);
            super.resetClip();
            int ys = canvas.height - smallFont.getHeight() * 5;
            g.drawString("Copyright \u00a9 2004 Example Games", canvas.width >> 1, ys, Graphics.TOP|Graphics.HCENTER);
            ys += smallFont.getHeight();
            g.drawString("Chase HQ \u00a9 Example Arts", canvas.width >> 1, ys, Graphics.TOP|Graphics.HCENTER);
            ys += smallFont.getHeight();
            g.drawString("Corporation & TM", canvas.width >> 1, ys, Graphics.TOP|Graphics.HCENTER);
            ys += smallFont.getHeight();
            g.drawString("All Rights Reserved", canvas.width >> 1, ys, Graphics.TOP|Graphics.HCENTER);
            break;

          default:
            break;
        }
        break;

      // Menu screen
      case 2:
        // Cover screen with black again
        super.clearScreen();

        // Draw logo
        mainSprite.drawAt(0,canvas.height - mainSprite.height,0,0);

        super.resetClip();
        g.setFont(smallFont);
        int screenY = firstRowY;
        // Rows run from scrollTop for at most visibleRows entries, which keeps selectedItem on
        // screen as long as the key handling moves scrollTop with it.
        for (int j = scrollTop; j < menuItems[menuIndex].length && j < (scrollTop + visibleRows) ; ++j) {
          if (j == selectedItem)
            g.setColor(highlightColor);
          else
            g.setColor(0xFFFF00);

          String s = "";
          int act = menuActions[menuIndex][j];
          // Masking off the low byte leaves only the command, so the switch cases have to match
          // the command constants exactly.
          switch (act & ~0xff) {
            case 0x200:
              s = menuItems[menuIndex][j];
              break;
            case 0x2000:
              s = menuItems[menuIndex][j] + ": ";
              // Toggle and key actions index prefs with act & 0xf, which keeps only the low 4
              // bits. Slots above 15 can't be reached. A stored value of 4 or more makes the row
              // show "n/a" rather than an on/off label.
              if (ChaseMIDlet.prefs[act & 0xf] < 4) {
                if (ChaseMIDlet.prefs[act & 0xf] == 0)
                  s += labels[10];
                else
                  s += labels[9];
              } else
                s += "n/a";
              break;
            case 0x4000:
              s = menuItems[menuIndex][j] + ": (" + canvas.getKeyName(ChaseMIDlet.prefs[act & 0xf])+")";
              break;
            default:
              s = menuItems[menuIndex][j];
              break;
          }

          // Show menu label
          g.drawString(s, canvas.width >> 1, screenY, Graphics.TOP|Graphics.HCENTER);
          // Rows sit one font height plus 2 pixels apart. firstRowY centres the menu without
          // counting these 2 pixels.
          screenY += smallFont.getHeight() + 2;
        }

        break;

      // Title animation for a level
      case 3:
        frameSprite.drawAt(0,0,0,0);
        // The clip shows only the top revealHeight pixels of the title sprite. Growing
        // revealHeight reveals the sprite from the top down.
        g.setClip(titleSprite.x, titleSprite.y, titleSprite.width, revealHeight);
        titleSprite.drawAt(titleSprite.x, titleSprite.y, 0, 8);
        // The level title scrolls inside an 11 pixel high box at (2,17) that is 91 pixels wide.
        // titleScroll starts at -91, so the text comes in from the right edge.
        g.setClip(2, 17, 91, 11);
        g.setColor(0xffff00);
        g.setFont(titleFont);
        g.drawString(levelTitle, 2 - titleScroll,17 + titleBaseline,Graphics.LEFT|Graphics.TOP);
        break;

      // Level outro
      case 4:
        // Draw our nice background
        int ofs = 4;
        mainSprite.drawAt(0,0,0,0);
        g.setFont(smallFont);
        g.setColor(0);
        g.drawString(labels[7]+" "+stageNumber + " Complete" , (canvas.width >> 1)+2, ofs+2, Graphics.TOP|Graphics.HCENTER);
        g.setColor(0xf70000);
        g.drawString(labels[7]+" "+stageNumber + " Complete" , canvas.width >> 1, ofs, Graphics.TOP|Graphics.HCENTER);

        // The six text rows take six font heights, and the space left is split into three gaps. On
        // a 208 pixel screen with a 16 pixel font, htext is (208-96)/3 = 37.
        int htext = (canvas.height - smallFont.getHeight() * 6) / 3;
        ofs += htext + smallFont.getHeight();
        if (bonusShown) {

          int xtext = ((canvas.width >> 1) - smallFont.stringWidth(labels[1])) >> 1;

          g.setColor(0);
          g.drawString(labels[2], xtext + 2, ofs + 2, Graphics.TOP|Graphics.LEFT);
          g.setColor(0xffff00);
          g.drawString(labels[2], xtext, ofs, Graphics.TOP|Graphics.LEFT);
          g.setColor(0x0);
          g.drawString(ChaseMIDlet.currentLevel+"x 100000", (canvas.width >> 1) + 2, ofs + 2, Graphics.TOP|Graphics.LEFT);
          g.setColor(0xffffff);
          g.drawString(ChaseMIDlet.currentLevel+"x 100000", canvas.width >> 1, ofs, Graphics.TOP|Graphics.LEFT);

          // The extra labels[1] line only appears when a gap is at least one font height tall.
          // Otherwise the layout moves down by one line height.
          if (htext >= smallFont.getHeight()) {
            ofs += smallFont.getHeight();

            g.setColor(0);
            g.drawString(labels[1], xtext + 2, ofs + 2, Graphics.TOP | Graphics.LEFT);
            g.setColor(0xffff00);
            g.drawString(labels[1], xtext, ofs, Graphics.TOP | Graphics.LEFT);
            ofs += htext;
          } else
            ofs += smallFont.getHeight();

          g.setColor(0);
          g.drawString(labels[3], xtext + 2, ofs + 2, Graphics.TOP | Graphics.LEFT);
          g.setColor(0xffff00);
          g.drawString(labels[3], xtext, ofs, Graphics.TOP | Graphics.LEFT);
          g.setColor(0);
          g.drawString(ChaseMIDlet.timeLeft+"x 5000", (canvas.width >> 1) + 2, ofs + 2, Graphics.TOP | Graphics.LEFT);
          g.setColor(0xffffff);
          g.drawString(ChaseMIDlet.timeLeft+"x 5000", canvas.width >> 1, ofs, Graphics.TOP | Graphics.LEFT);

          if (htext >= smallFont.getHeight()) {
            ofs += smallFont.getHeight();
            g.setColor(0);
            g.drawString(labels[1], xtext + 2, ofs + 2, Graphics.TOP | Graphics.LEFT);
            g.setColor(0xffff00);
            g.drawString(labels[1], xtext, ofs, Graphics.TOP | Graphics.LEFT);
            ofs += htext;
          } else
            ofs += smallFont.getHeight();

          g.setColor(0);
          g.drawString(labels[6], xtext + 2, ofs + 2, Graphics.TOP | Graphics.LEFT);
          g.setColor(0xffff00);
          g.drawString(labels[6], xtext, ofs, Graphics.TOP | Graphics.LEFT);

          g.setColor(0x0);
          g.drawString(ChaseMIDlet.curScore + " ", (canvas.width >> 1) + 2, ofs + 2, Graphics.TOP | Graphics.LEFT);
          g.setColor(0xffffff);
          g.drawString(ChaseMIDlet.curScore + " ", canvas.width >> 1, ofs, Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(2, 17, 91, 11);
        g.setColor(0xffff00);
        g.setFont(titleFont);
        g.drawString(levelTitle, 2 - titleScroll,17 + titleBaseline,Graphics.LEFT|Graphics.TOP);
        break;

      // Keybinding
      case 5:
        mainSprite.drawAt(0,0,0,0);
        g.setFont(smallFont);
        g.setColor(highlightColor);
        g.drawString("Press a key...", canvas.width >> 1, (canvas.height - 16) >> 1, Graphics.TOP|Graphics.HCENTER);

        break;

      // High score display
      case 6:

        // Draw our nice background
        super.clearScreen();
        mainSprite.draw(0);

        // Draw heading and column labels
        super.resetClip();
        // The block is centred vertically. If it doesn't fit, the large heading is skipped and
        // drawing starts at y = 2.
        screenY = canvas.height - (largeFont.getHeight() + 2 + smallFont.getHeight() * 6 + 10);
        screenY >>= 1;
        if (screenY < 0) {
          screenY = 2;
        } else {
          g.setFont(largeFont);
          int xtext = (canvas.width - largeFont.stringWidth(labels[4])) >> 1;

          // Draw large heading
          g.setColor(0x00);
          g.drawString(labels[4], xtext + 1, screenY +1, Graphics.TOP | Graphics.LEFT);
          g.setColor(0xff0000);
          g.drawString(labels[4], xtext, screenY, Graphics.TOP | Graphics.LEFT);

          screenY += largeFont.getHeight() + smallFont.getHeight();
        }

        // Draw column labels
        g.setFont(smallFont);
        g.setColor(0x0);
        g.drawString(labels[5], 140 + 1, screenY + 1, Graphics.TOP | Graphics.LEFT);
        g.drawString(labels[6], 2 + 1, screenY + 1, Graphics.TOP | Graphics.LEFT);
        g.drawString(labels[7], 100 + 1, screenY + 1, Graphics.TOP | Graphics.LEFT);
        g.drawString(labels[8], 64 + 1, screenY + 1, Graphics.TOP | Graphics.LEFT);
        g.setColor(0xffff00);
        g.drawString(labels[5], 140, screenY, Graphics.TOP | Graphics.LEFT);
        g.drawString(labels[6], 2, screenY, Graphics.TOP | Graphics.LEFT);
        g.drawString(labels[7], 100, screenY, Graphics.TOP | Graphics.LEFT);
        g.drawString(labels[8], 64, screenY, Graphics.TOP | Graphics.LEFT);
        screenY += smallFont.getHeight() + 2;

        // blinkCount sets how many rows are drawn, up to index 3. This matches the four
        // placeLabels and the four saved slots.
        for (int i = 0; i <= blinkCount; ++i) {

          playerName = ChaseMIDlet.hiScoreNames[i];
          g.setColor(0xffffff);
          g.drawString(placeLabels[i], 140, screenY, Graphics.TOP | Graphics.LEFT);
          g.drawString(Integer.toString(ChaseMIDlet.hiScores[i]), 2, screenY, Graphics.TOP | Graphics.LEFT);
          g.drawString(Integer.toString(ChaseMIDlet.hiScoreLevels[i]), 100, screenY, Graphics.TOP | Graphics.LEFT);
          g.drawString(ChaseMIDlet.hiScoreNames[i], 64, screenY, Graphics.TOP | Graphics.LEFT);
          screenY += smallFont.getHeight() + 2;
        }

        break;

      // Scrolling help text
      case 7:
        // Cover screen with black again
        super.clearScreen();
        g.setFont(smallFont);
        g.setColor(0xC6D6C6);
        g.fillRect(7, creditsY-1, canvas.width - 15, textHeight);

        g.setColor(0xE7C694);
        g.fillRect(8, creditsY, canvas.width - 16, textHeight);

        screenY = 0;
        // The loop runs over the lineCount wrapped lines. Lines outside the screen are skipped,
        // but their height is still added.
        for (int i = 0; i < lineCount; ++i) {
          if (wrappedLines[i] != null) {
            lineY = creditsY + screenY;
            g.setColor(0x525252);
            int textX = (canvas.width >> 1) +2;
            if (lineY > 0 && lineY < canvas.height) {
              g.drawString(wrappedLines[i], textX, lineY, Graphics.TOP | Graphics.HCENTER);
              g.setColor(0xd69400);
              g.fillRect(12, lineY + smallFont.getHeight()-1, canvas.width-24, 1);
            }
          }
          screenY += g.getFont().getHeight() + 2;
        }
        break;
    }
  }

  /**
   * Run through the intro logo sequence.
   * - intro logo
   * - title logo
   * Can be interrupted.
   **/
  public final int runIntro() {
    int introSoundId = -1;
    state = 0;

    System.out.println("Gfx:"+backGraphics);
    super.setGraphics(backGraphics);

    try {
      super.openResource(0x70200, 0);

      // Read default preferences
      ChaseMIDlet.prefs = super.readIntArray(0x2e34e2);

      // Override them with the stored preferences
      super.readIntsFromStore("Prefs",ChaseMIDlet.prefs);

      // Load high scores
      loadHiScores();

      mainSprite = SpriteImage.load(1,1,0x1e0055e,-1,this,2);
      introSprite = SpriteImage.load(1,1,0x17304a4,-1,this,0);

      super.openResource(0xbd01, 0);
      introSoundId = super.loadSound(0x820529);
    } catch (IOException e) {
      e.printStackTrace();
    }
    introSprite.x = (canvas.width - introSprite.width) >> 1;
    introSprite.y = (canvas.height - introSprite.height) >> 1;
    largeFont = super.chooseFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, 4);
    smallFont = super.chooseFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, 20);

    System.out.println("");

    // Paint the background black
    backGraphics.setColor(0);
    backGraphics.fillRect(0, 0, canvas.width, canvas.height);

    // State variables for the splash screens
    long startTime = System.currentTimeMillis();
    long dTime = 0;

    mainSprite.x = (canvas.width - mainSprite.width) >> 1;
    mainSprite.y = ((canvas.height) >> 1) - mainSprite.height - 6;

    // And show the title screen
    screenMode = 1;
    super.sleepFrame(0);

    // Each state moves the sequence on. Reaching 255 ends the loop, and 255 is never a real step.
    while (state < 255) {

      switch (state) {

        case 0:
          if (dTime >= 2000) {
            dTime = 0;
            startTime = System.currentTimeMillis();
            state++;

            // Intro music starts only when the first logo gives way to the title logo, which
            // happens after 2 seconds.
            playMusic(introSoundId, 1, 100);
          }
          break;

        case 1:

          // Go on after 3 seconds, or after 1 second when a key is pressed
          if (dTime < 3000)
            if (dTime < 1000 || !super.consumeKeyPressed())
              break;

          state++;
          break;

        case 2:
          state = 255;
          break;
      }

      dTime = System.currentTimeMillis() - startTime;

      super.sleepFrame(50);
    }

    screenMode = 0;
    // Release resources

    mainSprite.release();
    mainSprite = null;
    largeFont = null;
    smallFont = null;

    System.gc();

    return 0;
  }

  /**
   * Load and draw menu screen
   **/
  public final int runMenu() {
    int action = 0;
    try {
      super.openResource(0x70200, 0);
      mainSprite = SpriteImage.load(1,1,0x3e10000,-1,this,2);

      // Read other menu labels
      labels = super.readStringArray(0x5c3743);
    } catch (Exception e) {
    }

    super.getKeyCode();

    pendingKey = 0;
    state = 0;

    smallFont = super.chooseFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, 12);
    // Centres the list vertically but keeps it at least 4 pixels from the top on short screens.
    // With 8 rows of 16 pixels on a 100 pixel screen, this gives (100-128)>>1 = -14, raised to 4.
    firstRowY = (canvas.height-menuItems[0].length * smallFont.getHeight()) >> 1;
    if (firstRowY < 4)
      firstRowY = 4;

    // Keeps a 4 pixel margin at top and bottom and leaves one row spare. With a 16 pixel font on a
    // 208 pixel screen, this is 200/16 - 1 = 11 rows.
    visibleRows = ((canvas.height-8) / smallFont.getHeight()) - 1;
    menuIndex = 0;
    selectedItem = 0;
    int rowHighlight = 0,rowSpeed = 32;

    screenMode = 2;
    super.sleepFrame(0);

    while (true) {
      // Fade highlight color for text for selected menu item
      rowHighlight += rowSpeed;
      // The green channel bounces between 0 and 255 in steps of 32, so the selected item pulses
      // between red and yellow.
      if (rowHighlight > 0xFF) {
        rowSpeed = -rowSpeed;
        rowHighlight = 0xFF;
      }
      if (rowHighlight < 0x0) {
        rowSpeed = -rowSpeed;
        rowHighlight = 0;
      }
      highlightColor = 0xFF0000 | rowHighlight << 8;
      switch (state) {
        default:
          switch (pendingKey) {
            case 1:   // Move up
              --selectedItem;
              if (selectedItem < 0)
                selectedItem = menuItems[menuIndex].length - 1;
              if (selectedItem < scrollTop)
                scrollTop = selectedItem;
              else if (selectedItem >= (scrollTop + visibleRows))
                scrollTop = selectedItem - (visibleRows - 1);
              break;
            case 2:   // Move down
              ++selectedItem;
              // Wrapping past the last item jumps back to the top, so scrollTop is reset along
              // with it.
              if (selectedItem >= menuItems[menuIndex].length) {
                selectedItem = 0;
                scrollTop = 0;
              }
              if (selectedItem < scrollTop)
                scrollTop = selectedItem;
              else if (selectedItem >= (scrollTop + visibleRows))
                scrollTop = selectedItem - (visibleRows - 1);
              break;

            case 5:

              int act = menuActions[menuIndex][selectedItem];
              switch (act & ~0xff) {
                case 0x200:
                  // state 1 is not 0 or 255, so it still goes through the default key handling.
                  // Only states of 255 or more leave the menu.
                  state = 1;
                  selectedItem = 0;
                  menuIndex = act & 0xff;
                  // Find out where on screen the first item would be
                  firstRowY = (canvas.height-menuItems[menuIndex].length * smallFont.getHeight()) >> 1;
                  if (firstRowY < 4)
                    firstRowY = 4;
                  // And how many can we show maximum
                  visibleRows = ((canvas.height-8) / smallFont.getHeight()) - 1;
                  scrollTop = 0;
                  break;

                case 0x2000:
                  // Toggle option shown above
                  if (ChaseMIDlet.prefs[act & 0xf] < 4) {
                    if (ChaseMIDlet.prefs[act & 0xf] == 0)
                      ChaseMIDlet.prefs[act & 0xf] = 1;
                    else
                      ChaseMIDlet.prefs[act & 0xf] = 0;
                  }
                  prefsDirty = true;

                  break;

                case 0x4000:
                  // Show the key prompt
                  screenMode = 5;

                  state = 2;
                  prefsDirty = true;

                  // Discard any earlier key press
                  super.consumeKeyPressed();
                  super.sleepFrame(0);

                  // Wait for keydown showing a fading backcolor
                  while (!super.consumeKeyPressed()) {

                    rowHighlight += rowSpeed;
                    if (rowHighlight > 0xFF) {
                      rowSpeed = -rowSpeed;
                      rowHighlight = 0xFF;
                    }
                    if (rowHighlight < 0x0) {
                      rowSpeed = -rowSpeed;
                      rowHighlight = 0;
                    }
                    highlightColor = 0xFF0000 | rowHighlight << 8;

                    super.sleepFrame(50);
                  }

                  // Get the pressed key
                  ChaseMIDlet.prefs[(act & 0xf)] = super.getKeyCode();
                  pendingKey = 0;
                  // back to the menu
                  screenMode = 2;
                  state = 0;
                  break;

                case 0x8000:
                  // Switch to another state
                  state = act & 0xff;
                  break;

                case 0x10000:
                  // Leave the menu and return the low byte
                  action = act & 0xff;
                  state = 0xff;
                  break;
                default:
                  break;
              }
              break;

            default:
              break;
          }

          break;
      }
      // pendingKey is cleared every frame, so each press acts at most once even while the canvas
      // keeps setting it.
      pendingKey = 0;
      super.sleepFrame(50);
      // Preferences are written only if a toggle or rebind happened. This avoids writing to the
      // record store on every exit.
      if (state >= 255) {
        screenMode = 0;
        if (prefsDirty) {
          super.saveIntsToStore("Prefs",ChaseMIDlet.prefs);
          prefsDirty = false;
        }
        mainSprite.release();
        mainSprite = null;
        smallFont = null;
        System.gc();
        super.canvas.flush();
        return action;
      }
    }
  }

  /**
   * Load and draw help screens
   **/
  public final void showHelpText() {
    int textPos = 0,nextSpace = 0;
    boolean stopSearching = false;
    String[] lines = null;
    super.openResource(0x70200, 0);

    // Read help screen texts
    try {
      lines = super.readStringArray(0x4583517);
    } catch (Exception e) { }

    // Insert our own key label strings
    String texts = lines[0];

    String[] keylabels = new String[6];
    keylabels[0] = canvas.getKeyName(ChaseMIDlet.prefs[0]);
    keylabels[1] = canvas.getKeyName(ChaseMIDlet.prefs[1]);
    keylabels[2] = canvas.getKeyName(ChaseMIDlet.prefs[2]);
    keylabels[3] = canvas.getKeyName(ChaseMIDlet.prefs[3]);
    keylabels[4] = canvas.getKeyName(ChaseMIDlet.prefs[4]);
    keylabels[5] = canvas.getKeyName(ChaseMIDlet.prefs[5]);

    // Each "%" followed by a digit is replaced with the name of the bound key at that index. Only
    // digits 0 to 5 are valid, and a "%" at the very end would read past the string.
    while ((textPos = texts.indexOf("%")) >= 0) {
      if (textPos >= 0)
        texts = texts.substring(0,textPos) + keylabels[texts.charAt(textPos+1) -'0'] + texts.substring(textPos+2);
    }
    // Generate wrapped lines for the help text
    textPos = 0;
    nextSpace = 0;

    // Ensure lines don't go outside
    int wrapWidth = canvas.width - 32;

    smallFont = super.chooseFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, 14);
    super.backGraphics.setFont(smallFont);

    // The help text wraps into at most 64 lines. The loop stops at 64 even if some text is left
    // over.
    wrappedLines = new String[64];
    int lineCounter = 0;
    int oldPos = 0;
    textHeight = 0;
    do {
      nextSpace = texts.indexOf(" ",textPos);
      // Check for newlines
      int lineNewLine = texts.indexOf("\n",textPos);
      // Just use the length of the entire string for unused indices
      if (nextSpace < 0)
        nextSpace = texts.length();
      if (lineNewLine < 0)
        lineNewLine = texts.length();
      if (lineNewLine < nextSpace) {
        nextSpace = lineNewLine;
        stopSearching = true;
      }

      // Words are added while the text from oldPos to the next break still fits within wrapWidth.
      // A newline or the end of the text forces the line out.
      if (nextSpace >= texts.length())
        stopSearching = true;
      // Is the current data already too wide?
      if (smallFont.substringWidth(texts, oldPos, nextSpace - oldPos - 1) <= wrapWidth)
        textPos = nextSpace;
      else
        stopSearching = true;

      // Let's start a new line
      if (stopSearching == true) {
        wrappedLines[lineCounter]=texts.substring(oldPos,textPos);
        lineCounter++;
        textHeight += (smallFont.getHeight() + 2);
      }

      // Ignore any spaces
      while (textPos < texts.length() && (texts.charAt(textPos) == ' ' || texts.charAt(textPos) == '\n'))
        textPos++;

      if (stopSearching) {
        oldPos = textPos;
        stopSearching = false;
      }
    } while (textPos < texts.length() && lineCounter < 64);
    // Record the actual number of lines
    lineCount = lineCounter;

    // Start at the bottom
    creditsY = canvas.height + 10;

    screenMode = 7;
    super.sleepFrame(0);
    // Scrolls up one pixel per frame until the text's bottom is past the top of the screen.
    // blinkCount holds whatever value an earlier screen left in it.
    while ( (creditsY+textHeight) > 0) {
      creditsY--;
      super.sleepFrame(50);
      // A key press only aborts once blinkCount is above 3
      if (blinkCount > 3)
        if (super.consumeKeyPressed()) {
          screenMode = 0;
          return;
        }
    }
  }

  public final void commandAction(Command c, Displayable s) {
    // For the nameBox: Set the player's name to what is on
    // the screen and close off
    ChaseMIDlet.display.setCurrent(null);

    playerName = nameBox.getString();

    nameBox.removeCommand(okCommand);
    okCommand = null;
    nameBox.setCommandListener(null);
    nameBox = null;
  }

  public final void enterHighScore() {
    System.gc();

    System.out.println("Hiscore 1: "+Runtime.getRuntime().freeMemory()+"/ "+Runtime.getRuntime().totalMemory());
    // Need to show a focusable screen so the user
    // can enter a name (it uses a TextBox).
    if (ChaseMIDlet.hiScoreSlot>=0) {
      // The name is limited to 3 characters with no input constraint.
      nameBox = new TextBox("Hiscore","",3,TextField.ANY);
      okCommand = new Command("OK",Command.OK,1);
      nameBox.addCommand(okCommand);
      nameBox.setCommandListener(this);
      ChaseMIDlet.display.setCurrent(nameBox);

      // Wait for the name to be entered and the textbox
      // to release the cpu to me
      while (nameBox!=null) {
        Thread.yield();
      }

      ChaseMIDlet.display.setCurrent(canvas);

      System.gc();

      System.out.println("Hiscore 2: "+Runtime.getRuntime().freeMemory()+"/ "+Runtime.getRuntime().totalMemory());

      if (playerName!=null && playerName.length()>0)
        ChaseMIDlet.hiScoreNames[ChaseMIDlet.hiScoreSlot] = playerName;
      else
        ChaseMIDlet.hiScoreNames[ChaseMIDlet.hiScoreSlot] = "...";

      // Store the updated table
      saveHiScores();
    }
    // All the remaining code shows the high score table

    // Read back main menu labels
    super.openResource(0x70200, 0);
    try {
      // The default menu background
      mainSprite = SpriteImage.load(1,1,0x3e10000,-1,this,0);

      // Read other menu labels
      labels = super.readStringArray(0x5c3743);
    } catch (Exception e) { }

    System.gc();
    System.out.println("Hiscore 3: "+Runtime.getRuntime().freeMemory()+"/ "+Runtime.getRuntime().totalMemory());

    largeFont = super.chooseFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD | Font.STYLE_ITALIC, 4);
    smallFont = super.chooseFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, 16);
    frameTimer = 0;
    blinkCount = 0;
    state++;

    // Stick to the bottom
    mainSprite.x = 0;
    mainSprite.y = canvas.height - mainSprite.height;

    // Stick in the screen
    screenMode = 6;
    super.sleepFrame(0);
    do {
      // Roughly every 21 frames another high score row appears. Key presses made during the reveal
      // are thrown away.
      if (frameTimer++>=20) {
        frameTimer=0;
        if (blinkCount<3) {
          super.consumeKeyPressed();
          blinkCount++;
        }
      }

      super.sleepFrame(50);
      // Rows appear one by one; once all are shown a key press ends the screen
    } while (blinkCount < 3 ||  !super.consumeKeyPressed());
    screenMode = 0;
    mainSprite.release();
    mainSprite = null;
    System.gc();

    System.out.println("Hiscore 4: "+Runtime.getRuntime().freeMemory()+"/ "+Runtime.getRuntime().totalMemory());
  }

  public final void runEnding() {
    SpriteImage leftFigureSprite = null;
    SpriteImage rightFigureSprite = null;
    int frameNum = 0;

    try {
      super.openResource(0xbd01, 0);
      mainSprite = SpriteImage.load(1,1,0x8440000,-1,this,0);
      leftFigureSprite = SpriteImage.load(4,1,0x14c0422,-1,this,0);
      rightFigureSprite = SpriteImage.load(4,1,0xc104c8,-1,this,0);
    } catch (Exception e) { }

    mainSprite.x = (canvas.width - mainSprite.width)>>1;
    mainSprite.y = (canvas.height - mainSprite.height)>>1;

    leftFigureSprite.x = mainSprite.x;
    leftFigureSprite.y = mainSprite.y + 20;

    rightFigureSprite.x = mainSprite.x + 77;
    rightFigureSprite.y = mainSprite.y + 22;

    super.consumeKeyPressed();
    super.sleepFrame(0);
    do {
      mainSprite.draw(0);
      leftFigureSprite.draw(frameNum>>1);
      rightFigureSprite.draw(frameNum>>1);

      // frameNum cycles 0 to 7, and the sprites draw frameNum>>1, so each of the 4 frames shows
      // for two ticks.
      if (++frameNum>=8)
        frameNum-=8;

      super.sleepFrame(50);
    } while (!super.consumeKeyPressed());

    mainSprite.release();
    mainSprite = null;

    leftFigureSprite.release();
    leftFigureSprite = null;

    rightFigureSprite.release();
    rightFigureSprite = null;
  }

  /**
   * Show the title animation for a level
   **/
  public final int showLevelIntro(int level) {
    int quit = 0;
    // Index level selects this level's title sprite resource, so level must be from 0 to 4.
    int[] titleIntros = { 0x1051337, 0xf513ba, 0x10b1435, 0x10e14bb, 0x1171542 };
    // frameNum>>4 runs from 0 to 3 because frameNum wraps at 64, which gives 16 ticks for each of
    // the 4 entries.
    int[] titleAnims = { 1, 0, 2, 1 };
    int frameNum = 0;
    int introSoundId = -1,musicSoundId = -1;

    levelTitle = super.readStringArray(0x25d064e)[level];

    try {
      super.openResource(0x70200, 0);
      frameSprite = SpriteImage.load(1,1,0x20e077d,-1,this,2);

      titleSprite = SpriteImage.load(1,1,titleIntros[level],-1,this,0x30);
      titleSprite.splitFramesMirrored(4);

      super.openResource(0xbd01, 0);
      introSoundId = super.loadSound(0x2d056a);
      musicSoundId = super.loadSound(-1);
    } catch (Exception e) { }

    // Set up title animation
    titleFont = super.chooseFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, 100);
    int spriteWidth = titleSprite.width,spriteHeight = titleSprite.height;
    titleSprite.x = 24 + ((41-spriteWidth)>>1);
    titleSprite.y = 32 + ((27-spriteHeight)>>1);
    revealHeight = 0;
    titleBaseline = (11 - titleFont.getHeight())>>1;

    int labelWidth = titleFont.stringWidth(levelTitle);
    titleScroll = -91;

    // Enable showing the title screen
    screenMode = 3;
    super.consumeKeyPressed();

    playMusic(musicSoundId,0,100);

    playSoundEffect(introSoundId,1,0);
    super.sleepFrame(0);
    do {
      titleSprite.setFrame(titleAnims[frameNum>>4]);

      if (titleScroll<=labelWidth)
        titleScroll += 4;

      // A key press first reveals the whole sprite, the next one quits
      if (super.consumeKeyPressed())
      if (revealHeight < titleSprite.height)
        revealHeight = titleSprite.height;
      else
        quit = 255;

      if (revealHeight < titleSprite.height)
        revealHeight++;
      else {
        frameNum++;
        if (frameNum >= 64)
          frameNum-=64;
      }
      super.sleepFrame(50);
    } while (quit<255);

    super.clearScreen();
    screenMode = 0;
    super.canvas.flush();

    titleSprite.release();
    titleSprite = null;
    frameSprite.release();
    frameSprite = null;
    titleFont = null;

    System.gc();
    return 0;
  }

  /**
   * Show statistics about the level at hand
   **/
  public final int showStageResults(int stage) {
    int quit = 0;
    String[] titles = null;

    stageNumber = stage+1;

    try {
      super.openResource(0x70200, 0);
      mainSprite = SpriteImage.load(1,1,0x11f11e9,-1,this,2);

      // Read other menu labels
      labels = super.readStringArray(0x5c3743);

      // Read the level titles
      titles = super.readStringArray(0x13e3771);
    } catch (Exception e) { }

    smallFont = super.chooseFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, 10);
    titleFont = super.chooseFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, 100);
    levelTitle = titles[stage];

    super.consumeKeyPressed();

    // Calculate bonus points - each level completed rewards you
    stageBonus = (stage+1)*100000;
    ChaseMIDlet.curScore += stageBonus+timeBonus+extraBonus;
    bonusShown = false;
    titleBaseline = (11 - titleFont.getHeight())>>1;

    int labelWidth = titleFont.stringWidth(levelTitle);

    // Enable showing the title screen
    titleScroll = -91;
    screenMode = 4;
    do {
      // Finish showing the title or allow the screen to be left
      if (titleScroll<=labelWidth) {
        titleScroll += 4;
        if (super.consumeKeyPressed()) {
          bonusShown = true;
          titleScroll = labelWidth+1;
        }
      } else {
        bonusShown = true;
        if (super.consumeKeyPressed())
          quit = 255;
      }

      super.sleepFrame(50);
    } while (quit<255);

    screenMode = 0;

    mainSprite.release();
    mainSprite = null;
    System.gc();

    return 0;
  }

  public final void onKeyReleased(int keyCode) {
  }

  public final void onKeyPressed(int keyCode) {
    int gameAction = canvas.getGameAction(keyCode);
    switch (gameAction) {
      case Canvas.DOWN:
        pendingKey = 2;
        break;
      case Canvas.UP:
        pendingKey = 1;
        break;
     case Canvas.RIGHT:
        pendingKey = 4;
        break;
      case Canvas.LEFT:
        pendingKey = 3;
        break;
     default:
        // Fire and game keys select
        if (gameAction >= Canvas.FIRE && gameAction <= Canvas.GAME_D)
          pendingKey = 5;
        // The '9' key and keyCode -7 also count as select, so handsets whose keys don't map to a
        // fire game action can still pick an item.
        if (keyCode == '9')
          pendingKey = 5;
        if (keyCode == -7)
          pendingKey = 5;
        break;
    }
  }

  // Play a sound effect if sounds are enabled
  public final void playSoundEffect(int id, int loopCount, int vol) {
    // prefs is null until runIntro loads the preferences, so sounds are skipped before then.
    // Slot 10 is the "Sound" toggle (action 0x200a).
    if (ChaseMIDlet.prefs!=null)
      if (ChaseMIDlet.prefs[10]==1) {
        super.playSound(id, loopCount, vol);
    }
  }

  // Play music if music is enabled
  public final void playMusic(int id, int loopCount, int vol) {
    // Slot 6 is the "Music" toggle (action 0x2006). Only the value 1 plays music.
    if (ChaseMIDlet.prefs!=null)
      if (ChaseMIDlet.prefs[6]==1) {
        super.playSound(id, loopCount, vol);
    }
  }

  /**
   * Load list of saved high scores.
   **/
  public final void loadHiScores() {
    System.out.println("Load Prefs");
    try	{
      RecordStore hiScoreStore = RecordStore.openRecordStore("HiScore", true);

      ByteArrayInputStream bais = new ByteArrayInputStream(hiScoreStore.getRecord(1));
      DataInputStream dis = new DataInputStream(bais);
      // available() never returns a negative value, so this test always passes. A short or missing
      // record ends in an exception, which the catch below swallows, and the tables keep whatever
      // they held before.
      if (dis.available()>=0) {
        int i,count = dis.readInt();
        // count comes from the stored record, and the loop writes that many slots into the high
        // score arrays without checking their length.
        for (i=0;i<count;i++) {
          // Read in high score as serialized
          ChaseMIDlet.hiScores[i] = dis.readInt();
          ChaseMIDlet.hiScoreLevels[i] = dis.readInt();
          ChaseMIDlet.hiScoreNames[i] = dis.readUTF();
        }
      }
      dis.close();
      bais.close();

      hiScoreStore.closeRecordStore();
    } catch (Exception e) {
    }
  }

  /**
   * Save list of 4 saved high scores.
   **/
  public final void saveHiScores() {
    int total = 4;
    System.out.println("Save Prefs");
    try {
      RecordStore hiScoreStore = RecordStore.openRecordStore("HiScore", true);
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(baos);

      // The record layout is a count followed by, for each slot, a score, a level and a UTF name.
      // loadHiScores reads the fields back in this same order.
      dos.writeInt(total);
      int i = 0;
      for (i=0;i<total;i++) {
        // Write all scores
        dos.writeInt(ChaseMIDlet.hiScores[i]);
        dos.writeInt(ChaseMIDlet.hiScoreLevels[i]);
        dos.writeUTF(ChaseMIDlet.hiScoreNames[i]);
      }
      byte[] byteArray = baos.toByteArray();
      // Write the record
      try	{
        // The high score table always lives in record ID 1. setRecord fails on an empty store, so
        // the first save falls back to addRecord, which gives the first record ID 1.
        hiScoreStore.setRecord(1, byteArray, 0, byteArray.length );
      }	catch ( InvalidRecordIDException  exrid ) {
        // No record yet so make one
        hiScoreStore.addRecord(byteArray, 0, byteArray.length);
      }
      dos.close();
      baos.close();

      hiScoreStore.closeRecordStore();
    } catch (Exception e) {
    }
  }
}
