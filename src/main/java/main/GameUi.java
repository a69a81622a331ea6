/*
 * Builds, shows and tears down the widgets of the logo, the main menu, the in-game HUD and the
 * pause submenus, all on one shared RenderList. Each screen follows a cycle of init, show, hide
 * and dispose. Init loads images and lays widgets out from screenWidth, screenHeight and the font
 * metrics set by the constructor. Show adds widgets to the render list, hide removes them, and
 * dispose clears and drops them. Button and caption images sit in two lazily filled caches, so
 * later inits reuse images that earlier ones loaded, and several inits depend on call order. Stats
 * and HUD values are read from the controller's player when they are shown or updated.
 */
package main;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.sprite.FrameSprite;
import game.sprite.SpriteMap;

public final class GameUi {
    /**
     * Logical screen size used by every layout calculation below. Positions are computed when an
     * init method runs, so changing these values afterwards does not move widgets that already
     * exist.
     */
    public static int screenWidth = 320;
    public static int screenHeight = 240;
    /**
     * Pixel width of one CJK glyph in the current font, set by the constructor. Text widgets
     * divide their pixel width by it to get characters per line. For example, a 280-pixel box with
     * a 12-pixel glyph holds 23 characters.
     */
    static byte cjkCharWidth;
    /**
     * Pixel height of one text line, set by the constructor. Text widgets use it as their row
     * height, and the two-item list menus use it plus 10.
     */
    static byte lineHeight;
    public static Font font = null;
    /**
     * Source of the player, loading progress, chapter, stage, cleared map data and the tutorial
     * flag that the screens below read.
     */
    private GameController gameState;
    private RenderList renderList;
    /**
     * Lazy cache of button backgrounds, indexed by the number in the file name. Each init loads an
     * entry only while it is null, so screens that need the same button share one image. Indices 0
     * to 6 are used.
     */
    private Image[] buttonImages = new Image[10];
    /**
     * Lazy cache of button caption images, indexed by file number like buttonImages. Indices 0 to
     * 5 are used.
     */
    private Image[] fontImages = new Image[20];
    private LogoLayer logoLayer;
    private ImageWidget mainBackground;
    private ImageWidget menuArrow;
    private ImageGrid mainMenu;
    private BubbleEffect[] bubbles;
    public ListMenu musicMenu;
    /**
     * Shared by the main-menu help box and the in-game help panel, which lay it out at different
     * widths.
     */
    private String helpText = "操作帮助：2468键为方向键,控制角色移动。79*#键为主动技能键,玩家可控制技能的释放。^^游戏帮助：游戏中被动技能触发有一定几率,且根据连击数量的多少计算。攻击力：决定角色对敌人的攻击的多少。防御力：可以使角色减少被伤害的体力值。精神力：决定主动攻击技能的伤害。";
    private TextList helpBox;
    private TextList helpPanel;
    private TextList aboutBox;
    public ListMenu expBuyMenu;
    public ScrollText tipsDialog;
    private Button tipsLeftButton;
    private Button tipsRightButton;
    public TimedPanel promptText;
    public ScrollText narrationText;
    public ImageGrid gameMenu;
    private Button menuButton;
    private Button pauseButton;
    private AnimatedIcon menuIcon;
    private Button leftButton;
    private Button rightButton;
    private ImageWidget gameBackground;
    private ColorBox infoPanel;
    private ImageGrid leftStatMenu;
    private ImageGrid rightStatMenu;
    /**
     * Twelve digit labels for the stats screen, in the order that updateStats fills them: level,
     * then current and maximum pairs for hp, stamina, energy and experience, then attack, defense
     * and speed.
     */
    private DigitDisplay[] statLabels;
    private Button skillBackButton;
    private Button skillIcon;
    public ImageGrid skillMenu;
    private ColorBox skillDescPanel;
    public TextList skillDescText;
    /**
     * Captions for skills 0 to 9. Index 10 holds the image shown in place of any skill the player
     * has not enabled.
     */
    private Image[] skillImages;
    private Button mapBackButton;
    public MapView mapView;
    private Button equipBackButton;
    public ImageGrid equipMenuLeft;
    public ImageGrid equipMenuRight;
    private Image[] equipImages;
    /**
     * Caption per equip slot, looked up in skillImages by the equipped skill's type. A slot with
     * no skill holds null.
     */
    private Image[] equipSlotImages;
    private Button systemBackButton;
    public ImageGrid systemMenu;
    private Image[] systemImages;
    private ImageWidget avatarSprite;
    private DigitDisplay levelLabel;
    public ProgressBar hpBar;
    public ProgressBar staminaBar;
    public ProgressBar energyBar;
    public ProgressBar expBar;
    /**
     * Six digit sheets loaded first by initGameScreen. Index 4 feeds the stat labels, the level
     * label and the stat separator crop, index 5 the key hints and index 2 the hint label. All of
     * them must exist before initGameMenu runs.
     */
    public Image[] numberImages;
    private Image skillsBarImage;
    private DigitDisplay hintLabel;
    private TextLabel stageLabel;
    public ImageWidget[] skillSlots;
    /**
     * Only four key hints are built, for the first four skill slots.
     */
    private KeyHint[] skillKeyHints;
    public StoryDialog dialogBox;
    private AnimatedIcon dialogCloseIcon;
    private ColorBox gameOverPanel;
    private TextLabel gameOverLabel;
    private AnimatedIcon tutorialArrow;
    /**
     * Highlight rectangle, created only when the tutorial flag is set during initGameScreen.
     */
    private BlinkingLabel cursorSprite;
    public DialogBox textDialog;

    /**
     * Loads four frames for each of three wheels and two text images, then places them on a
     * full-screen LogoLayer. Nothing is added to the render list until showLogo.
     */
    public final void initLogo() {
        this.logoLayer = new LogoLayer(0, 0, screenWidth, screenHeight);
        LogoLayer layer = this.logoLayer;
        Image[] bigWheels = new Image[4];
        Image[] middleWheels = new Image[4];
        Image[] smallWheels = new Image[4];
        Image logoText = null;
        Image logoText1 = null;

        // A failed load is only printed. Any image left null then makes the getWidth calls below
        // throw a NullPointerException, which these handlers do not catch.
        try {
            for (int i = 0; i < bigWheels.length; ++i) {
                bigWheels[i] = Image.createImage("/logo/logo_wheel_big" + i + ".png");
            }

            for (int i = 0; i < middleWheels.length; ++i) {
                middleWheels[i] = Image.createImage("/logo/logo_wheel_middle" + i + ".png");
            }

            for (int i = 0; i < smallWheels.length; ++i) {
                smallWheels[i] = Image.createImage("/logo/logo_wheel_small" + i + ".png");
            }

            logoText = Image.createImage("/logo/logo_text.png");
            logoText1 = Image.createImage("/logo/logo_text1.png");
        } catch (IOException e) {
            e.printStackTrace();
        }

        byte smallWheelX = 76;
        // With the default height of 240, top is 70. The big wheel sits at y 70, the middle wheel
        // at 110 and the small wheel at 132.
        int top = screenHeight / 4 + 10;
        layer.wheelSmall = new AnimatedImage(smallWheelX, top + 62, smallWheels[0].getWidth(), smallWheels[0].getHeight());
        layer.wheelSmall.setImage(null, -1);
        // The small-wheel frame list cycles its four images three times and ends on the first, 13
        // entries in all. The middle wheel gets 11 entries and the big wheel 9, and each wheel
        // passes its own number to setFrames.
        layer.wheelSmall.setFrames(new Image[]{smallWheels[0], smallWheels[1], smallWheels[2], smallWheels[3], smallWheels[0], smallWheels[1], smallWheels[2], smallWheels[3], smallWheels[0], smallWheels[1], smallWheels[2], smallWheels[3], smallWheels[0]}, 160, false);
        byte middleWheelX = 102;
        layer.wheelMiddle = new AnimatedImage(middleWheelX, top + 40, middleWheels[0].getWidth(), middleWheels[0].getHeight());
        layer.wheelMiddle.setImage(null, -1);
        layer.wheelMiddle.setFrames(new Image[]{middleWheels[0], middleWheels[1], middleWheels[2], middleWheels[3], middleWheels[0], middleWheels[1], middleWheels[2], middleWheels[3], middleWheels[0], middleWheels[1], middleWheels[2]}, 200, false);
        byte bigWheelX = 50;
        layer.wheelBig = new AnimatedImage(bigWheelX, top, bigWheels[0].getWidth(), bigWheels[0].getHeight());
        layer.wheelBig.setImage(null, -1);
        layer.wheelBig.setFrames(new Image[]{bigWheels[0], bigWheels[1], bigWheels[2], bigWheels[3], bigWheels[0], bigWheels[1], bigWheels[2], bigWheels[3], bigWheels[0]}, 230, false);
        byte textOffsetX = 30;
        // Centers the text horizontally, then shifts it 30 pixels right. A 200-pixel-wide image
        // lands at x (320 - 200) / 2 + 30 = 90. The second text image is placed directly below the
        // first, offset by the first image's height.
        layer.logoText = new ImageWidget((screenWidth - logoText.getWidth()) / 2 + textOffsetX, screenHeight / 2 - 10, logoText.getWidth(), logoText.getHeight());
        layer.logoText.setImage(null, -1);
        layer.logoText.image = logoText;
        layer.logoText1 = new ImageWidget((screenWidth - logoText1.getWidth()) / 2 + textOffsetX, screenHeight / 2 - 10 + logoText.getHeight(), logoText1.getWidth(), logoText1.getHeight());
        layer.logoText1.setImage(null, -1);
        layer.logoText1.image = logoText1;
    }

    /**
     * Clears the layer's images and drops the reference, so initLogo must run again before
     * showLogo can be used.
     */
    public final void disposeLogo() {
        this.logoLayer.clearImage();
        this.logoLayer = null;
    }

    public final void showLogo() {
        this.renderList.add(this.logoLayer);
    }

    public final void hideLogo() {
        this.renderList.remove(this.logoLayer);
    }

    /**
     * Moves both the grid selection and the arrow. Arrow rows are 25 pixels apart, matching the
     * row height given to mainMenu. At a height of 240, index 0 gives y 98, which equals the
     * arrow's initial menuY + 8, and index 2 gives 148.
     */
    public final void selectMainMenuItem(byte index) {
        this.mainMenu.select(index);
        this.menuArrow.y = screenHeight / 3 + 18 + index * 25;
    }

    /**
     * Loads the main-menu widgets and reports loading progress to the controller in steps from 45
     * to 100. An IOException before the tips block silently ends the method. That skips the
     * remaining widgets, the last progress steps and initButtons.
     */
    public final void initMainMenu() {
        try {
            Image backgroundImage = Image.createImage("/GameUI/bg/mainbg.png");
            this.mainBackground = new ImageWidget(0, 0, backgroundImage.getWidth(), backgroundImage.getHeight());
            this.mainBackground.image = backgroundImage;
            this.gameState.setProgress((byte)45);
            int menuX = screenWidth / 2 + 25;
            int menuY = screenHeight / 3 + 10;
            this.mainMenu = new ImageGrid(menuX, menuY, 100, 150);
            // The main menu grid has no background images and uses 25-pixel rows, the spacing that
            // selectMainMenuItem relies on.
            this.mainMenu.setImages(null, null, 25, false);
            Image arrowImage = Image.createImage("/GameUI/arrow.png");
            this.menuArrow = new ImageWidget(menuX - 5 - arrowImage.getWidth(), menuY + 8, arrowImage.getWidth(), arrowImage.getHeight());
            this.menuArrow.image = arrowImage;
            this.menuArrow.frame = 2;
            Image bubbleImage = Image.createImage("/GameUI/bubble.png");
            this.bubbles = new BubbleEffect[3];

            for (int i = 0; i < this.bubbles.length; ++i) {
                // All bubbles start at (100, 320), below the default 240-pixel screen. showBubbles
                // calls reset on each of them when they are shown.
                this.bubbles[i] = new BubbleEffect(100, 320, bubbleImage.getWidth(), bubbleImage.getHeight());
                this.bubbles[i].image = bubbleImage;
            }

            Image[] itemImages = new Image[6];

            for (int i = 0; i < 6; ++i) {
                itemImages[i] = Image.createImage("/GameUI/Fonts/fontmainmenu" + i + ".png");
            }

            // Six caption images are given to the grid, one per menu row, starting at index 0.
            this.mainMenu.setItems(itemImages, 0);
            this.gameState.setProgress((byte)50);
            this.gameState.setProgress((byte)55);
            this.gameState.setProgress((byte)60);
            int rowHeight = lineHeight + 10;
            String[] musicItems = new String[]{"开启音乐", "关闭音乐"};
            // The x coordinate centers the first label's text width on the screen. The y
            // coordinate and height make two rows of lineHeight + 10, spanning from screen middle
            // minus one row to screen middle plus one row.
            this.musicMenu = new ListMenu(screenWidth / 2 - font.stringWidth(musicItems[0]) / 2, screenHeight / 2 - rowHeight, 240, rowHeight << 1);
            this.musicMenu.setStyle((byte)0);
            this.musicMenu.setLabels(musicItems);
            int[] colors = new int[]{16777215, 16777215};
            this.musicMenu.setItems((byte)3, colors, -1, null, null, false);
            this.gameState.setProgress((byte)70);
            this.helpBox = new TextList(20, 30, screenWidth - 40, screenHeight - 60);
            this.helpBox.setAlign(Graphics.LEFT, Graphics.TOP);
            this.helpBox.setText(this.helpText);
            // Characters per line come from the 40-pixel-narrower width divided by the glyph
            // width. The result is cast to byte, so it must stay below 128 to avoid wrapping to a
            // negative count.
            this.helpBox.setLayout((byte)((screenWidth - 40) / cjkCharWidth), lineHeight);
            this.gameState.setProgress((byte)80);
            String aboutText = "关于^^游戏名称^《哪吒传》^厂商信息^示例游戏工作室^客服邮箱^service@gamestudio.example";
            this.aboutBox = new TextList(20, 20, screenWidth - 40, screenHeight - 40);
            this.aboutBox.setAlign(Graphics.HCENTER, Graphics.TOP);
            this.aboutBox.setText(aboutText);
            this.aboutBox.setLayout((byte)((screenWidth - 40) / cjkCharWidth), lineHeight);
            this.gameState.setProgress((byte)90);

            // This inner try means a missing tips image leaves only the tips widgets unset.
            // Progress still reaches 100 and initButtons still runs.
            try {
                Image tipsImage = Image.createImage("/GameUI/bg/tips.png");
                int tipsX = (screenWidth - tipsImage.getWidth()) / 2;
                int tipsY = (screenHeight - tipsImage.getHeight()) / 2;
                int tipsWidth = tipsImage.getWidth();
                int tipsHeight = tipsImage.getHeight();
                this.tipsDialog = new ScrollText(tipsX, tipsY, tipsWidth, tipsHeight);
                this.tipsDialog.setImage(tipsImage, -1);
                this.tipsDialog.setText("");
                // Button 0 and fonts 0 and 1 are loaded here through the shared caches, so
                // initButtons below finds them already set and does not load them again.
                if (this.buttonImages[0] == null) {
                    this.buttonImages[0] = Image.createImage("/GameUI/Button/button0.png");
                }

                if (this.fontImages[0] == null) {
                    this.fontImages[0] = Image.createImage("/GameUI/Fonts/font0.png");
                }

                if (this.fontImages[1] == null) {
                    this.fontImages[1] = Image.createImage("/GameUI/Fonts/font1.png");
                }

                // The two tips buttons hang just below the dialog. One is flush with its left edge
                // and the other with its right edge.
                this.tipsLeftButton = new Button(tipsX, tipsY + tipsHeight, this.buttonImages[0].getWidth(), this.buttonImages[0].getHeight());
                this.tipsLeftButton.setAlign(Graphics.HCENTER, Graphics.VCENTER);
                this.tipsLeftButton.setImage(this.buttonImages[0], -1);
                this.tipsLeftButton.labelImage = this.fontImages[0];
                this.tipsRightButton = new Button(tipsX + tipsWidth - this.buttonImages[0].getWidth(), tipsY + tipsHeight, this.buttonImages[0].getWidth(), this.buttonImages[0].getHeight());
                this.tipsRightButton.setAlign(Graphics.HCENTER, Graphics.VCENTER);
                this.tipsRightButton.setImage(this.buttonImages[0], -1);
                this.tipsRightButton.labelImage = this.fontImages[1];
            } catch (IOException e) {
                ;
            }

            this.gameState.setProgress((byte)100);
            this.initButtons();
        } catch (IOException e) {
            ;
        }
    }

    /**
     * Hides the bubbles, then clears and drops the main-menu widgets and the two bottom buttons.
     * initMainMenu must run again before any main-menu show method is used.
     */
    public final void disposeMainMenu() {
        this.hideBubbles();
        this.mainBackground.clearImage();
        this.mainBackground = null;
        this.mainMenu.clearImage();
        this.mainMenu = null;
        this.menuArrow.clearImage();
        this.menuArrow = null;
        this.musicMenu.clearImage();
        this.musicMenu = null;
        this.helpBox.clearImage();
        this.helpBox = null;
        this.aboutBox.clearImage();
        this.aboutBox = null;
        this.disposeButtons();
    }

    public final void showMainMenu() {
        this.renderList.add(this.mainBackground);
        this.showBubbles();
        this.renderList.add(this.mainMenu);
        this.renderList.add(this.menuArrow);
    }

    public final void hideMainMenu() {
        this.renderList.remove(this.mainBackground);
        this.hideBubbles();
        this.renderList.remove(this.mainMenu);
        this.renderList.remove(this.menuArrow);
    }

    /**
     * Each bubble is added and then reset, so every screen that shows the bubbles restarts them
     * from their reset state.
     */
    private void showBubbles() {
        for(int i = 0; i < this.bubbles.length; ++i) {
            this.renderList.add(this.bubbles[i]);
            this.bubbles[i].reset();
        }

    }

    private void hideBubbles() {
        for(int i = 0; i < this.bubbles.length; ++i) {
            this.renderList.remove(this.bubbles[i]);
        }

    }

    /**
     * Replaces the item colors set at init with a second pair and sets the outline color each time
     * the menu is shown, then adds the bubbles.
     */
    public final void showMusicMenu() {
        int[] colors = new int[]{10066329, 10066329};
        this.musicMenu.itemColors = colors;
        this.musicMenu.outlineColor = 16777215;
        this.renderList.add(this.musicMenu);
        this.showBubbles();
    }

    public final void hideMusicMenu() {
        this.hideBubbles();
        this.renderList.remove(this.musicMenu);
    }

    public final void showHelp() {
        this.renderList.add(this.helpBox);
        this.showBubbles();
    }

    public final void hideHelp() {
        this.renderList.remove(this.helpBox);
        this.hideBubbles();
    }

    /**
     * In-game copy of the help text, inset 60 pixels horizontally and 90 vertically. On a 320x240
     * screen that gives a 200x60 box with (320 - 120) / cjkCharWidth characters per line.
     */
    private void initHelpPanel() {
        this.helpPanel = new TextList(60, 90, screenWidth - 120, screenHeight - 180);
        this.helpPanel.setAlign(Graphics.LEFT, Graphics.TOP);
        this.helpPanel.setText(this.helpText);
        this.helpPanel.setLayout((byte)((screenWidth - 120) / cjkCharWidth), lineHeight);
    }

    public final void showAbout() {
        this.renderList.add(this.aboutBox);
        this.showBubbles();
    }

    public final void hideAbout() {
        this.renderList.remove(this.aboutBox);
        this.hideBubbles();
    }

    /**
     * Uses the same geometry and initial colors as the music menu: two rows of lineHeight + 10,
     * centered on the first label and on the screen middle.
     */
    private void initExpMenu() {
        int rowHeight = lineHeight + 10;
        String[] items = new String[]{"翻倍经验", "购买等级"};
        this.expBuyMenu = new ListMenu(screenWidth / 2 - font.stringWidth(items[0]) / 2, screenHeight / 2 - rowHeight, 240, rowHeight << 1);
        this.expBuyMenu.setStyle((byte)0);
        this.expBuyMenu.setLabels(items);
        int[] colors = new int[]{16777215, 16777215};
        this.expBuyMenu.setItems((byte)3, colors, -1, null, null, false);
    }

    /**
     * Recolors the two items like showMusicMenu, then shows the menu together with the shared
     * in-game background.
     */
    public final void showExpMenu() {
        int[] colors = new int[]{10066329, 10066329};
        this.expBuyMenu.itemColors = colors;
        this.expBuyMenu.outlineColor = 16777215;
        this.renderList.add(this.gameBackground);
        this.renderList.add(this.expBuyMenu);
    }

    public final void hideExpMenu() {
        this.renderList.remove(this.gameBackground);
        this.renderList.remove(this.expBuyMenu);
    }

    /**
     * Mode 1 is the only mode that adds the two buttons. hideTips tests the mode again, so the
     * mode has to stay the same between the two calls for the buttons to be removed.
     */
    public final void showTips() {
        this.renderList.add(this.tipsDialog);
        if (this.tipsDialog.getMode() == 1) {
            this.renderList.add(this.tipsLeftButton);
            this.renderList.add(this.tipsRightButton);
        }

    }

    public final void hideTips() {
        this.renderList.remove(this.tipsDialog);
        if (this.tipsDialog.getMode() == 1) {
            this.renderList.remove(this.tipsLeftButton);
            this.renderList.remove(this.tipsRightButton);
        }

    }

    /**
     * A one-line, 150-pixel box at (10, 70). Its character count per line is 150 / cjkCharWidth.
     */
    private void initPromptText() {
        this.promptText = new TimedPanel(10, 70, 150, lineHeight);
        this.promptText.setText("");
        this.promptText.setLayout((byte)(150 / cjkCharWidth), lineHeight);
    }

    public final void showPromptText() {
        this.renderList.add(this.promptText);
    }

    public final void hidePromptText() {
        this.renderList.remove(this.promptText);
    }

    private void initNarrationText() {
        // Leaves two glyph widths of margin on each side. The x coordinate is 2 * cjkCharWidth and
        // the width is the screen width minus 4 * cjkCharWidth, so with 12-pixel glyphs the box is
        // 272 pixels wide starting at 24.
        this.narrationText = new ScrollText(cjkCharWidth << 1, 50, screenWidth - (cjkCharWidth << 2), screenHeight - 100);
        this.narrationText.setText("");
    }

    public final void showNarrationText() {
        this.renderList.add(this.narrationText);
    }

    public final void hideNarrationText() {
        this.renderList.remove(this.narrationText);
    }

    /**
     * Builds the two bottom corner buttons from button 0, with font 0 on the left and font 1 on
     * the right. Loads are skipped when the caches already hold the images. If button 0 fails to
     * load it stays null, and the constructor calls below throw a NullPointerException.
     */
    private void initButtons() {
        try {
            if (this.buttonImages[0] == null) {
                this.buttonImages[0] = Image.createImage("/GameUI/Button/button0.png");
            }

            if (this.fontImages[0] == null) {
                this.fontImages[0] = Image.createImage("/GameUI/Fonts/font0.png");
            }

            if (this.fontImages[1] == null) {
                this.fontImages[1] = Image.createImage("/GameUI/Fonts/font1.png");
            }
        } catch (IOException e) {
            ;
        }

        // Each button sits 1 pixel in from the bottom edge and from its side edge: x is 1 on the
        // left and screenWidth - width - 1 on the right.
        this.leftButton = new Button(1, screenHeight - this.buttonImages[0].getHeight() - 1, this.buttonImages[0].getWidth(), this.buttonImages[0].getHeight());
        this.leftButton.setAlign(Graphics.HCENTER, Graphics.VCENTER);
        this.leftButton.setImage(this.buttonImages[0], -1);
        this.leftButton.labelImage = this.fontImages[0];
        this.rightButton = new Button(screenWidth - this.buttonImages[0].getWidth() - 1, screenHeight - this.buttonImages[0].getHeight() - 1, this.buttonImages[0].getWidth(), this.buttonImages[0].getHeight());
        this.rightButton.setAlign(Graphics.HCENTER, Graphics.VCENTER);
        this.rightButton.setImage(this.buttonImages[0], -1);
        this.rightButton.labelImage = this.fontImages[1];
    }

    /**
     * Called by both disposeMainMenu and disposeGameScreen. initButtons must run again before
     * showButtons is used.
     */
    private void disposeButtons() {
        this.leftButton.clearImage();
        this.leftButton = null;
        this.rightButton.clearImage();
        this.rightButton = null;
    }

    public final void showButtons() {
        this.renderList.add(this.leftButton);
        this.renderList.add(this.rightButton);
    }

    public final void hideButtons() {
        this.renderList.remove(this.leftButton);
        this.renderList.remove(this.rightButton);
    }

    /**
     * Builds the shared in-game background and the five-row pause menu, then the stats, skill,
     * map, equip and system screens in that order. The order matters because initSkillMenu loads
     * button 3 and fills skillImages. The map, equip and system back buttons need button 3, and
     * initEquipMenus needs skillImages. initStatsMenus also needs numberImages from
     * initGameScreen.
     */
    private void initGameMenu() {
        try {
            Image backgroundImage = Image.createImage("/GameUI/bg/bg0.png");
            // Centers the background, then shifts it about 9 pixels left and up. For a 300-pixel
            // width, (320 - 300 + 18) / 2 - 18 = 1, the same as (320 - 300) / 2 - 9.
            this.gameBackground = new ImageWidget((screenWidth - backgroundImage.getWidth() + 18) / 2 - 18, (screenHeight - backgroundImage.getHeight() + 18) / 2 - 18, backgroundImage.getWidth(), backgroundImage.getHeight());
            this.gameBackground.image = backgroundImage;
            if (this.buttonImages[1] == null) {
                this.buttonImages[1] = Image.createImage("/GameUI/Button/button1.png");
            }

            if (this.buttonImages[2] == null) {
                this.buttonImages[2] = Image.createImage("/GameUI/Button/button2.png");
            }

            int menuWidth = this.buttonImages[1].getWidth();
            int rowHeight = this.buttonImages[1].getHeight() + 10;
            int menuX = (screenWidth - menuWidth) / 2;
            // Five rows, each the button 1 height plus 10, centered vertically as one block.
            int menuY = (screenHeight - rowHeight * 5) / 2;
            this.gameMenu = new ImageGrid(menuX, menuY, menuWidth, rowHeight * 5);
            this.gameMenu.setImages(this.buttonImages[2], this.buttonImages[1], rowHeight, false);
            Image[] itemImages = new Image[5];

            for(int i = 0; i < 5; ++i) {
                itemImages[i] = Image.createImage("/GameUI/Fonts/fontgamemenu" + i + ".png");
            }

            this.gameMenu.setItems(itemImages, 0);
            this.gameMenu.select((byte)0);
            this.initStatsMenus();
            this.initSkillMenu();

            // Font 3 loads in its own try, so a failure still lets the map and the remaining
            // screens build. In that case the map back button gets a null caption.
            try {
                if (this.fontImages[3] == null) {
                    this.fontImages[3] = Image.createImage("/GameUI/Fonts/font3.png");
                }
            } catch (IOException e) {
                ;
            }

            // Uses buttonImages[3], which exists only because initSkillMenu ran just above.
            this.mapBackButton = new Button(108, 40, this.buttonImages[3].getWidth(), this.buttonImages[3].getHeight());
            this.mapBackButton.setAlign(Graphics.HCENTER, Graphics.VCENTER);
            this.mapBackButton.setImage(this.buttonImages[3], -1);
            this.mapBackButton.labelImage = this.fontImages[3];

            // If any map image fails, mapView stays null while the equip and system screens are
            // still built. showMap then needs a non-null mapView.
            try {
                Image mapImage = Image.createImage("/GameUI/bg/mapbg.png");
                Image closedImage = Image.createImage("/GameUI/noopen.png");
                Image selectImage = Image.createImage("/GameUI/select.png");
                Image cursorImage = Image.createImage("/GameUI/cur.png");
                this.mapView = new MapView((screenWidth - mapImage.getWidth()) / 2, (screenHeight - mapImage.getHeight()) / 2, mapImage.getWidth(), mapImage.getHeight());
                this.mapView.setImage(mapImage, -1);
                this.mapView.setSprites(closedImage, selectImage, cursorImage);
                // The map starts at chapter 0, stage 0. showMap refreshes the cleared data,
                // chapter, stage and cursor from the controller each time it runs.
                this.mapView.setCleared(this.gameState.cleared);
                this.mapView.setChapterStage(0, 0);
                this.mapView.setCursor(0, 0);
            } catch (IOException e) {
                ;
            }

            this.initEquipMenus();
            this.initSystemMenu();
        } catch (IOException e) {
            ;
        }

    }

    public final void showGameMenu() {
        this.renderList.add(this.gameBackground);
        this.renderList.add(this.gameMenu);
    }

    public final void hideGameMenu() {
        this.renderList.remove(this.gameBackground);
        this.renderList.remove(this.gameMenu);
    }

    /**
     * Builds the stats screen: eight caption rows at a third of the screen width, a column of four
     * copies of a 5x8 crop taken from numberImages[4] at x 50, twelve digit labels, and a 120x150
     * panel centered on screen. Label positions are set by updateStats.
     */
    private void initStatsMenus() {
        Image[] captionImages = new Image[8];

        try {
            for(int i = 0; i < 8; ++i) {
                captionImages[i] = Image.createImage("/GameUI/Fonts/fontpro" + i + ".png");
            }
        } catch (IOException e) {
            ;
        }

        // If the caption loop failed, captionImages[1] is null here. The resulting
        // NullPointerException is not an IOException, so it passes through the IOException
        // handlers of initGameMenu and initGameScreen.
        int captionWidth = captionImages[1].getWidth();
        int rowHeight = captionImages[1].getHeight() + 6;
        int leftX = screenWidth / 3;
        // Eight rows (rowHeight << 3) are centered vertically on the screen.
        int menuY = (screenHeight - (rowHeight << 3)) / 2;
        this.leftStatMenu = new ImageGrid(leftX, menuY, captionWidth, rowHeight << 3);
        this.leftStatMenu.setImages(null, null, rowHeight, false);
        this.leftStatMenu.setImage(null, -1);
        this.leftStatMenu.setItems(captionImages, 0);
        Image[] separatorImages = new Image[4];
        Image separator = cropImage(this.numberImages[4], 50, 0, 5, 8);

        for(int i = 0; i < 4; ++i) {
            separatorImages[i] = separator;
        }

        int rightX = screenWidth / 2 + 10;
        // Starts the column one row and one pixel below the left grid. updateStats moves it again
        // each time it runs.
        this.rightStatMenu = new ImageGrid(rightX, menuY + rowHeight + 1, separator.getWidth(), rowHeight << 3);
        this.rightStatMenu.setImages(null, null, rowHeight, false);
        this.rightStatMenu.setImage(null, -1);
        this.rightStatMenu.setItems(separatorImages, 0);
        this.statLabels = new DigitDisplay[12];

        for(int i = 0; i < this.statLabels.length; ++i) {
            this.statLabels[i] = new DigitDisplay(0, 0, 150, 20);
            this.statLabels[i].setImages(this.numberImages[4], DigitDisplay.smallWidths);
            this.statLabels[i].setValue(0L);
        }

        int panelX = (screenWidth - 120) / 2;
        int panelY = (screenHeight - 150) / 2;
        this.infoPanel = new ColorBox(panelX, panelY, 120, 150, 9139260, 6509124);
        // Fills the values and positions right away, so the labels are laid out before the screen
        // is first shown.
        this.updateStats();
    }

    /**
     * Copies twelve player values into the labels, then lays them out around centerX. With the
     * default screen, centerX is 180, the digit width w comes from smallWidths[0], and top is (240
     * - 136) / 2 + 5 = 57. Rows are 17 pixels apart. Positions depend on each label's length, so
     * they are recomputed whenever the values change.
     */
    private void updateStats() {
        Player player = this.gameState.getPlayer();
        this.statLabels[0].setValue(player.getLevel());
        this.statLabels[1].setValue(player.getHp());
        this.statLabels[2].setValue(player.getMaxHp());
        this.statLabels[3].setValue(player.getStamina());
        this.statLabels[4].setValue(player.getMaxStamina());
        this.statLabels[5].setValue(player.getEnergy());
        this.statLabels[6].setValue(player.getMaxEnergy());
        this.statLabels[7].setValue(player.getExperience());
        this.statLabels[8].setValue(player.getExperienceToNext());
        this.statLabels[9].setValue(player.getAttackPower());
        this.statLabels[10].setValue(player.getDefense());
        this.statLabels[11].setValue(player.getSpeed());
        byte digitWidth = DigitDisplay.smallWidths[0];
        int centerX = screenWidth / 2 + 20;
        int top = (screenHeight - 136) / 2 + 5;
        // Puts the separator column one pixel right of centerX and 13 pixels below top, at (181,
        // 70) on the default screen.
        this.rightStatMenu.setPosition(centerX + 1, top + 17 - 4);
        // Centers the level label's first digit on centerX, on the top row.
        this.statLabels[0].setPosition(centerX - digitWidth / 2, top);

        int index;
        // current values are right-aligned before the separator column, maximums follow it
        for(index = 1; index < 8; index += 2) {
            // Indices 1, 3, 5 and 7 are hp, stamina, energy and experience. Their rows fall at y
            // 74, 91, 108 and 125. A 3-digit value with w = 6 starts at 180 - 18 = 162, so its
            // last digit ends at centerX.
            int labelX = centerX - this.statLabels[index].getLength() * digitWidth;
            this.statLabels[index].setPosition(labelX, top + (index / 2 + 1) * 17);
        }

        for(index = 2; index <= 8; index += 2) {
            // Indices 2, 4, 6 and 8 share rows with 1, 3, 5 and 7, because index / 2 * 17 equals
            // (index - 1) / 2 * 17 + 17. They start one digit width past centerX, which leaves
            // room for the separator.
            this.statLabels[index].setPosition(centerX + digitWidth, top + index / 2 * 17);
        }

        for(index = 9; index < this.statLabels.length; ++index) {
            // Attack, defense and speed are centered on centerX on rows at y 142, 159 and 176. A
            // 3-digit value starts at centerX - w.
            int labelX = centerX - (this.statLabels[index].getLength() - 1) * digitWidth / 2;
            this.statLabels[index].setPosition(labelX, top + 85 + (index - 9) * 17);
        }

    }

    /**
     * Refreshes values and positions first, so the layout matches the current digit counts before
     * the labels are added.
     */
    public final void showStats() {
        this.updateStats();
        this.renderList.add(this.gameBackground);
        this.renderList.add(this.infoPanel);
        this.renderList.add(this.leftStatMenu);

        for(int i = 0; i < this.statLabels.length; ++i) {
            this.renderList.add(this.statLabels[i]);
        }

        this.renderList.add(this.rightStatMenu);
    }

    public final void hideStats() {
        this.renderList.remove(this.gameBackground);
        this.renderList.remove(this.infoPanel);
        this.renderList.remove(this.leftStatMenu);

        for(int i = 0; i < this.statLabels.length; ++i) {
            this.renderList.remove(this.statLabels[i]);
        }

        this.renderList.remove(this.rightStatMenu);
    }

    /**
     * Builds the skill list, the back button and a detail view made of an icon, a description
     * panel and its text. Rows use the button 1 height with no padding and are shifted 15 pixels
     * down. The eleven caption images load one by one, so a missing file leaves only that entry
     * null.
     */
    private void initSkillMenu() {
        try {
            if (this.buttonImages[3] == null) {
                this.buttonImages[3] = Image.createImage("/GameUI/Button/button3.png");
            }

            if (this.fontImages[2] == null) {
                this.fontImages[2] = Image.createImage("/GameUI/Fonts/font2.png");
            }
        } catch (IOException e) {
            ;
        }

        // Width and row height come from button 1, which initGameMenu loaded before calling this
        // method.
        int menuWidth = this.buttonImages[1].getWidth();
        int rowHeight = this.buttonImages[1].getHeight();
        int menuX = (screenWidth - menuWidth) / 2;
        int menuY = (screenHeight - rowHeight * 5) / 2 + 15;
        // The back button and the detail icon share position (108, 40) and the button 3
        // background. They differ only in their caption.
        this.skillBackButton = new Button(108, 40, this.buttonImages[3].getWidth(), this.buttonImages[3].getHeight());
        this.skillBackButton.setAlign(Graphics.HCENTER, Graphics.VCENTER);
        this.skillBackButton.setImage(this.buttonImages[3], -1);
        this.skillBackButton.labelImage = this.fontImages[2];
        this.skillMenu = new ImageGrid(menuX, menuY, menuWidth, rowHeight * 5);
        this.skillMenu.setImages(this.buttonImages[2], this.buttonImages[1], rowHeight, false);
        this.skillImages = new Image[11];

        for(int i = 0; i < 11; ++i) {
            try {
                this.skillImages[i] = Image.createImage("/GameUI/Fonts/fontskills" + i + ".png");
            } catch (IOException e) {
                ;
            }
        }

        this.skillMenu.setItems(this.skillImages, 0);
        this.skillMenu.select((byte)0);
        this.skillIcon = new Button(108, 40, this.buttonImages[3].getWidth(), this.buttonImages[3].getHeight());
        this.skillIcon.setAlign(Graphics.HCENTER, Graphics.VCENTER);
        this.skillIcon.setImage(this.buttonImages[3], -1);
        this.skillIcon.labelImage = this.skillImages[0];
        // The panel is screenWidth / 3 + 10 wide and half the screen high, which is 116x120 at the
        // defaults. It is centered horizontally at y 75. The text inside starts 12 pixels in and
        // is 20 pixels narrower, so it is 96 pixels wide.
        int panelWidth = screenWidth / 3 + 10;
        int panelHeight = screenHeight / 2;
        int panelX = (screenWidth - panelWidth) / 2;
        this.skillDescPanel = new ColorBox(panelX, 75, panelWidth, panelHeight, 9139260, 6509124);
        int textWidth = panelWidth - 20;
        this.skillDescText = new TextList(panelX + 12, 80, textWidth, panelHeight - 10);
        this.skillDescText.setText(Skill.skillDescriptions[0]);
        this.skillDescText.setLayout((byte)(textWidth / cjkCharWidth), lineHeight);
    }

    /**
     * Rebuilds the captions from the player's skills 0 to 9, using image 10 for any skill that is
     * not enabled. Entry 10 of the new array stays null. The selection returns to the first row
     * each time the menu is shown.
     */
    public final void showSkillMenu() {
        Image[] images = new Image[this.skillImages.length];

        for(int i = 0; i < 10; ++i) {
            if (this.gameState.getPlayer().getSkill(i).isEnabled()) {
                images[i] = this.skillImages[i];
            } else {
                images[i] = this.skillImages[10];
            }
        }

        this.skillMenu.setItems(images, 0);
        this.renderList.add(this.gameBackground);
        this.renderList.add(this.skillBackButton);
        this.skillMenu.select((byte)0);
        this.renderList.add(this.skillMenu);
    }

    public final void hideSkillMenu() {
        this.renderList.remove(this.gameBackground);
        this.renderList.remove(this.skillBackButton);
        this.renderList.remove(this.skillMenu);
    }

    /**
     * skillIndex indexes both skillImages and Skill.skillDescriptions, so it must be valid for
     * both. The scroll offset is reset so each new description starts at its first line.
     */
    public final void showSkillDetail(int skillIndex) {
        this.skillIcon.labelImage = this.skillImages[skillIndex];
        this.skillDescText.setText(Skill.skillDescriptions[skillIndex]);
        this.skillDescText.scrollOffset = 0;
        this.renderList.add(this.gameBackground);
        this.renderList.add(this.skillIcon);
        this.renderList.add(this.skillDescPanel);
        this.renderList.add(this.skillDescText);
    }

    public final void hideSkillDetail() {
        this.renderList.remove(this.gameBackground);
        this.renderList.remove(this.skillIcon);
        this.renderList.remove(this.skillDescPanel);
        this.renderList.remove(this.skillDescText);
    }

    /**
     * Widgets are added first, then synced from the controller. The cursor starts on the current
     * chapter and stage.
     */
    public final void showMap() {
        this.renderList.add(this.gameBackground);
        this.renderList.add(this.mapBackButton);
        this.renderList.add(this.mapView);
        this.mapView.setCleared(this.gameState.cleared);
        this.mapView.setChapterStage(this.gameState.getChapter(), this.gameState.getStage());
        this.mapView.setCursor(this.gameState.getChapter(), this.gameState.getStage());
    }

    public final void hideMap() {
        this.renderList.remove(this.gameBackground);
        this.renderList.remove(this.mapBackButton);
        this.renderList.remove(this.mapView);
    }

    /**
     * The left column shows five key captions on buttons 5 and 4. The right column shows the
     * captions of the equipped skills on buttons 2 and 1. Both columns share rows of the button 4
     * height plus 3, and are centered as a pair with a 5-pixel gap.
     */
    private void initEquipMenus() {
        try {
            if (this.fontImages[4] == null) {
                this.fontImages[4] = Image.createImage("/GameUI/Fonts/font4.png");
            }

            if (this.buttonImages[4] == null) {
                this.buttonImages[4] = Image.createImage("/GameUI/Button/button4.png");
            }

            if (this.buttonImages[5] == null) {
                this.buttonImages[5] = Image.createImage("/GameUI/Button/button5.png");
            }
        } catch (IOException e) {
            ;
        }

        this.equipBackButton = new Button(108, 40, this.buttonImages[3].getWidth(), this.buttonImages[3].getHeight());
        this.equipBackButton.setAlign(Graphics.HCENTER, Graphics.VCENTER);
        this.equipBackButton.setImage(this.buttonImages[3], -1);
        this.equipBackButton.labelImage = this.fontImages[4];
        this.equipImages = new Image[5];

        for(int i = 0; i < 5; ++i) {
            try {
                this.equipImages[i] = Image.createImage("/GameUI/Fonts/fontkey" + i + ".png");
            } catch (IOException e) {
                ;
            }
        }

        int leftWidth = this.buttonImages[4].getWidth();
        int rowHeight = this.buttonImages[4].getHeight() + 3;
        // For example, with button 2 at 100 pixels and button 4 at 80 pixels, leftX = (320 - 100 -
        // 80 - 5) / 2 = 67 and rightX = 67 + 80 + 5 = 152.
        int leftX = (screenWidth - this.buttonImages[2].getWidth() - this.buttonImages[4].getWidth() - 5) / 2;
        int menuY = (screenHeight - rowHeight * 5) / 2 + 15;
        this.equipMenuLeft = new ImageGrid(leftX, menuY, leftWidth, rowHeight * 5);
        this.equipMenuLeft.setImages(this.buttonImages[5], this.buttonImages[4], rowHeight, false);
        this.equipMenuLeft.setItems(this.equipImages, 0);
        this.equipMenuLeft.select((byte)0);
        this.equipSlotImages = new Image[5];
        // The equipped-skill array must have at least five entries. A null entry leaves that
        // slot's caption null.
        Skill[] skills = this.gameState.getPlayer().getEquippedSkills();

        for(int i = 0; i < 5; ++i) {
            if (skills[i] != null) {
                // The skill type is used directly as an index into skillImages, so it must lie in
                // 0 to 10.
                this.equipSlotImages[i] = this.skillImages[skills[i].getSkillType()];
            }
        }

        int rightX = leftX + this.buttonImages[4].getWidth() + 5;
        int rightWidth = this.buttonImages[2].getWidth();
        this.equipMenuRight = new ImageGrid(rightX, menuY, rightWidth, rowHeight * 5);
        this.equipMenuRight.setImages(this.buttonImages[2], this.buttonImages[1], rowHeight, false);
        this.equipMenuRight.setItems(this.equipSlotImages, 0);
        this.equipMenuRight.select((byte)0);
    }

    /**
     * Builds a fresh array and sets empty slots to null explicitly, so a slot emptied since the
     * last call shows no caption. The selection returns to the first row.
     */
    public final void refreshEquipSlots() {
        this.equipSlotImages = new Image[5];
        Skill[] skills = this.gameState.getPlayer().getEquippedSkills();

        for(int i = 0; i < 5; ++i) {
            if (skills[i] != null) {
                this.equipSlotImages[i] = this.skillImages[skills[i].getSkillType()];
            } else {
                this.equipSlotImages[i] = null;
            }
        }

        this.equipMenuRight.setItems(this.equipSlotImages, 0);
        this.equipMenuRight.select((byte)0);
    }

    /**
     * Resets both columns to their first row each time the menu opens, before adding the widgets.
     */
    public final void showEquipMenu() {
        this.equipMenuLeft.select((byte)0);
        this.equipMenuRight.select((byte)0);
        this.renderList.add(this.gameBackground);
        this.renderList.add(this.equipBackButton);
        this.renderList.add(this.equipMenuLeft);
        this.renderList.add(this.equipMenuRight);
    }

    public final void hideEquipMenu() {
        this.renderList.remove(this.gameBackground);
        this.renderList.remove(this.equipBackButton);
        this.renderList.remove(this.equipMenuLeft);
        this.renderList.remove(this.equipMenuRight);
    }

    /**
     * Any page below 4 shows skills 0 to 7 as eight rows. Any other page shows only skills 8 and
     * 9. Disabled skills show image 10. Only the menu is added, not the background or the back
     * button.
     */
    public final void showSkillPage(int page) {
        Image[] images;
        if (page < 4) {
            images = new Image[8];

            for(int i = 0; i < images.length; ++i) {
                images[i] = this.skillImages[i];
                if (!this.gameState.getPlayer().getSkill(i).isEnabled()) {
                    images[i] = this.skillImages[10];
                }
            }
        } else {
            images = new Image[2];
            images[0] = this.skillImages[8];
            if (!this.gameState.getPlayer().getSkill(8).isEnabled()) {
                images[0] = this.skillImages[10];
            }

            images[1] = this.skillImages[9];
            if (!this.gameState.getPlayer().getSkill(9).isEnabled()) {
                images[1] = this.skillImages[10];
            }
        }

        this.skillMenu.setItems(images, 0);
        this.renderList.add(this.skillMenu);
    }

    public final void hideSkillPage() {
        this.renderList.remove(this.skillMenu);
    }

    /**
     * Walks every non-null skill the player owns, not only the equipped ones. Icons added by
     * showHud or showSkillIcons are removed whatever slot they came from.
     */
    public final void hideSkillIcons() {
        Skill[] skills = this.gameState.getPlayer().allSkills;

        for(int i = 0; i < skills.length; ++i) {
            if (skills[i] != null) {
                this.renderList.remove(skills[i].icon);
            }
        }

    }

    /**
     * Writes the captions of the equipped skills into the existing equipSlotImages. A slot whose
     * skill is null keeps its previous entry. refreshEquipSlots is the method that clears such
     * slots.
     */
    public final void updateEquippedSkills() {
        this.skillsBarImage.getWidth();
        this.skillsBarImage.getHeight();
        Skill[] skills = this.gameState.getPlayer().getEquippedSkills();

        for(int i = 0; i < 5; ++i) {
            if (skills[i] != null) {
                this.equipSlotImages[i] = this.skillImages[skills[i].getSkillType()];
            }
        }

        this.equipMenuRight.setItems(this.equipSlotImages, 0);
    }

    /**
     * Positions each equipped skill's icon 5 pixels right and 4 pixels down inside its bar slot,
     * using the same formula as initGameScreen, and adds it. It also updates the equip captions
     * the way updateEquippedSkills does.
     */
    public final void showSkillIcons() {
        // Centers a row of five slots. With 40-pixel slots, barX is 160 - 100 = 60 and the bar
        // sits 1 pixel above the bottom edge.
        int barX = screenWidth / 2 - this.skillsBarImage.getWidth() * 5 / 2;
        int barY = screenHeight - this.skillsBarImage.getHeight() - 1;
        Skill[] skills = this.gameState.getPlayer().getEquippedSkills();

        for(int i = 0; i < 5; ++i) {
            if (skills[i] != null) {
                this.equipSlotImages[i] = this.skillImages[skills[i].getSkillType()];
                skills[i].icon.setPosition(barX + i * this.skillsBarImage.getWidth() + 5, barY + 4);
                this.renderList.add(skills[i].icon);
            }
        }

        this.equipMenuRight.setItems(this.equipSlotImages, 0);
    }

    /**
     * Builds the three-row system menu on buttons 2 and 1, with rows of the button 1 height plus
     * 10. The menu is centered and moved 10 pixels down. Its back button reuses button 3 from
     * initSkillMenu.
     */
    private void initSystemMenu() {
        if (this.fontImages[5] == null) {
            try {
                this.fontImages[5] = Image.createImage("/GameUI/Fonts/font5.png");
            } catch (IOException e) {
                ;
            }
        }

        this.systemBackButton = new Button(108, 40, this.buttonImages[3].getWidth(), this.buttonImages[3].getHeight());
        this.systemBackButton.setAlign(Graphics.HCENTER, Graphics.VCENTER);
        this.systemBackButton.setImage(this.buttonImages[3], -1);
        this.systemBackButton.labelImage = this.fontImages[5];
        int menuWidth = this.buttonImages[1].getWidth();
        int rowHeight = this.buttonImages[1].getHeight() + 10;
        int menuX = (screenWidth - this.buttonImages[1].getWidth()) / 2;
        int menuY = (screenHeight - rowHeight * 3) / 2 + 10;
        this.systemMenu = new ImageGrid(menuX, menuY, menuWidth, rowHeight * 3);
        this.systemMenu.setImages(this.buttonImages[2], this.buttonImages[1], rowHeight, false);
        this.systemImages = new Image[3];

        for(int i = 0; i < 3; ++i) {
            try {
                this.systemImages[i] = Image.createImage("/GameUI/Fonts/fontsystem" + i + ".png");
            } catch (IOException e) {
                ;
            }
        }

        this.systemMenu.setItems(this.systemImages, 0);
        this.systemMenu.select((byte)0);
    }

    public final void showSystemMenu() {
        this.renderList.add(this.gameBackground);
        this.renderList.add(this.systemBackButton);
        this.renderList.add(this.systemMenu);
    }

    public final void hideSystemMenu() {
        this.renderList.remove(this.gameBackground);
        this.renderList.remove(this.systemBackButton);
        this.renderList.remove(this.systemMenu);
    }

    /**
     * Builds every in-game widget. The menu/pause block and the dialog block each have their own
     * try, so a failure there skips only that block. A failure loading numberImages, the avatar,
     * the bars or the skill bar ends the method. numberImages is loaded first because the stats
     * screen, the level label, the key hints and the hint label all read from it.
     */
    public final void initGameScreen() {
        try {
            this.numberImages = new Image[6];

            for(int i = 0; i < this.numberImages.length; ++i) {
                this.numberImages[i] = Image.createImage("/GameUI/gamenum" + i + ".png");
            }

            this.initButtons();

            try {
                Image menuImage = Image.createImage("/GameUI/Fonts/fontmenu.png");
                // The menu and pause captions are shown without a button background, each 1 pixel
                // in from its bottom corner.
                this.menuButton = new Button(1, screenHeight - menuImage.getHeight() - 1, menuImage.getWidth(), menuImage.getHeight());
                this.menuButton.setAlign(Graphics.HCENTER, Graphics.VCENTER);
                this.menuButton.setImage(null, -1);
                this.menuButton.labelImage = menuImage;
                Image pauseImage = Image.createImage("/GameUI/Fonts/fontpause.png");
                this.pauseButton = new Button(screenWidth - pauseImage.getWidth() - 1, screenHeight - pauseImage.getHeight() - 1, pauseImage.getWidth(), pauseImage.getHeight());
                this.pauseButton.setAlign(Graphics.HCENTER, Graphics.VCENTER);
                this.pauseButton.setImage(null, -1);
                this.pauseButton.labelImage = pauseImage;
                FrameSprite menuAnimation = new FrameSprite((byte)0, true, (short)0, (short)272, (short)0, (short)240, (short)60, (short)0);
                menuAnimation.setSequence(SpriteMap.load("/GameUI/2.sprite", Image.createImage("/GameUI/2.png")));
                // The 60x60 animated icon sits 3 pixels in from the right edge and 3 pixels below
                // the top of the pause caption. It plays animation 0 in a loop.
                this.menuIcon = new AnimatedIcon(screenWidth - 3, screenHeight - pauseImage.getHeight() + 3, 60, 60);
                this.menuIcon.sprite = menuAnimation;
                this.menuIcon.playAnimation(0, true);
            } catch (IOException e) {
                ;
            }

            try {
                Image dialogImage = Image.createImage("/GameUI/bg/dialog.png");
                this.dialogBox = new StoryDialog((screenWidth - dialogImage.getWidth()) / 2, screenHeight - dialogImage.getHeight(), dialogImage.getWidth(), dialogImage.getHeight());
                if (this.buttonImages[6] == null) {
                    this.buttonImages[6] = Image.createImage("/GameUI/Button/button6.png");
                }

                Image nextImage = this.buttonImages[6];
                // the button sits on top of the dialog's upper edge
                this.dialogBox.nextButton = new Button(this.dialogBox.x, this.dialogBox.y - nextImage.getHeight(), nextImage.getWidth(), nextImage.getHeight());
                this.dialogBox.nextButton.setImage(nextImage, -1);
                this.dialogBox.setImage(dialogImage, -1);
                this.dialogBox.nextButton.setAlign(Graphics.HCENTER, Graphics.VCENTER);
                // Narrows the text area to 20 pixels inside each side of the dialog and makes it
                // two lines tall.
                this.dialogBox.setBounds(this.dialogBox.x + 20, this.dialogBox.y + 20, this.dialogBox.width - 40, lineHeight << 1);
                this.dialogBox.setText("");
                // Characters per line are the dialog image width divided by the glyph width, minus
                // 4. A 300-pixel image with 12-pixel glyphs gives 21.
                this.dialogBox.setLayout((byte)(dialogImage.getWidth() / cjkCharWidth - 4), lineHeight);
                FrameSprite closeAnimation = new FrameSprite((byte)0, true, (short)0, (short)0, (short)0, (short)0, (short)0, (short)0);
                closeAnimation.setSequence(SpriteMap.load("/GameUI/1.sprite", Image.createImage("/GameUI/1.png")));
                this.dialogCloseIcon = new AnimatedIcon(screenWidth - 60, screenHeight - 15, 20, 20);
                this.dialogCloseIcon.sprite = closeAnimation;
                // showDialog applies this same animation and state again each time, so the icon
                // restarts on every showing.
                this.dialogCloseIcon.playAnimation(8, true);
                this.dialogCloseIcon.state = 1;
            } catch (IOException e) {
                ;
            }

            this.initGameMenu();
            this.initExpMenu();
            // A full-width band a quarter of the screen tall, centered vertically. At a height of
            // 240 it spans y 90 to 150.
            this.gameOverPanel = new ColorBox(0, screenHeight / 2 - screenHeight / 8, screenWidth, screenHeight / 4, 9139260, 0);
            // The label is centered horizontally by its text width and vertically by half a line
            // height.
            this.gameOverLabel = new TextLabel(screenWidth / 2 - font.stringWidth("游戏结束！") / 2, screenHeight / 2 - lineHeight / 2, 100, 20);
            this.gameOverLabel.setText("游戏结束！");
            this.gameOverLabel.setAlign(Graphics.LEFT, Graphics.TOP);
            this.initNarrationText();
            this.initPromptText();
            this.initHelpPanel();
            this.textDialog = new DialogBox(0, 0, screenWidth, screenHeight);
            Image avatarImage = Image.createImage("/GameUI/avatar.png");
            this.avatarSprite = new ImageWidget(0, 0, avatarImage.getWidth(), avatarImage.getHeight());
            this.avatarSprite.image = avatarImage;
            // Sized for one digit. updateHud moves it left for two-digit levels.
            this.levelLabel = new DigitDisplay(49, 41, DigitDisplay.smallWidths[0], this.numberImages[4].getHeight());
            this.levelLabel.setImages(this.numberImages[4], DigitDisplay.smallWidths);
            this.levelLabel.setValue(0L);
            this.stageLabel = new TextLabel(screenWidth - 110, 10, 100, 20);
            this.stageLabel.setAlign(Graphics.RIGHT, Graphics.TOP);
            // blood.png holds five equally tall strips: the frame and the four bar fills
            Image bloodImage = Image.createImage("/GameUI/blood.png");
            short barWidth = (short)bloodImage.getWidth();
            // Integer division: any remainder rows below the fifth strip are never used.
            short barHeight = (short)(bloodImage.getHeight() / 5);
            // Strip 1 is the shared frame. The fills use strip 4 for hp, 2 for stamina, 0 for
            // energy and 3 for experience. The hp, stamina and energy bars are stepped 4 pixels
            // right and 9 pixels down from one another.
            Image barFrame = cropImage(bloodImage, 0, barHeight, barWidth, barHeight);
            this.hpBar = new ProgressBar(48, 10, barWidth, barHeight);
            this.hpBar.setImage(barFrame, -1);
            this.hpBar.fillImage = cropImage(bloodImage, 0, barHeight << 2, barWidth, barHeight);
            this.staminaBar = new ProgressBar(52, 19, barWidth, barHeight);
            this.staminaBar.setImage(barFrame, -1);
            this.staminaBar.fillImage = cropImage(bloodImage, 0, barHeight << 1, barWidth, barHeight);
            this.energyBar = new ProgressBar(56, 28, barWidth, barHeight);
            this.energyBar.setImage(barFrame, -1);
            this.energyBar.fillImage = cropImage(bloodImage, 0, 0, barWidth, barHeight);
            this.expBar = new ProgressBar(3, 55, barWidth, barHeight);
            this.expBar.setImage(barFrame, -1);
            this.expBar.fillImage = cropImage(bloodImage, 0, barHeight * 3, barWidth, barHeight);
            this.skillsBarImage = Image.createImage("/GameUI/skillsbar.png");
            int barX = screenWidth / 2 - this.skillsBarImage.getWidth() * 5 / 2;
            int barY = screenHeight - this.skillsBarImage.getHeight() - 1;
            Skill[] skills = this.gameState.getPlayer().getEquippedSkills();
            // One slot is built per equipped-skill entry, and key hints only for the first four of
            // them.
            this.skillSlots = new ImageWidget[skills.length];
            this.skillKeyHints = new KeyHint[4];

            for(int i = 0; i < skills.length; ++i) {
                this.skillSlots[i] = new ImageWidget(barX + i * this.skillsBarImage.getWidth(), barY, this.skillsBarImage.getWidth(), this.skillsBarImage.getHeight());
                this.skillSlots[i].image = this.skillsBarImage;
                if (i < this.skillKeyHints.length) {
                    // The 7x7 hint is centered on the slot (slot center minus 3) and its top sits
                    // 7 pixels above the slot's bottom edge.
                    this.skillKeyHints[i] = new KeyHint(barX + i * this.skillsBarImage.getWidth() + this.skillsBarImage.getWidth() / 2 - 3, barY + this.skillsBarImage.getHeight() - 7, 7, 7);
                    this.skillKeyHints[i].setImage(this.numberImages[5]);
                    this.skillKeyHints[i].setSkillIndex(i);
                }

                if (skills[i] != null) {
                    // Icons are only positioned here. showHud adds them to the render list.
                    skills[i].icon.setPosition(barX + i * this.skillsBarImage.getWidth() + 5, barY + 4);
                }
            }

            this.hintLabel = new DigitDisplay(30, 50, 100, 100);
            this.hintLabel.setImage(this.numberImages[2]);
            this.hintLabel.setValue(0L);
            // Tutorial widgets exist only if the flag is set at this moment. The arrow shares the
            // close icon's sprite, so the dialog block above must have succeeded. The highlight
            // starts over the hp bar.
            if (this.gameState.inTutorial) {
                this.tutorialArrow = new AnimatedIcon(screenWidth / 2, screenHeight / 4, 20, 20);
                this.tutorialArrow.sprite = this.dialogCloseIcon.sprite;
                this.cursorSprite = new BlinkingLabel(this.hpBar.x, this.hpBar.y, this.hpBar.width, this.hpBar.height);
            }
        } catch (IOException e) {
            ;
        }

    }

    /**
     * Adds the HUD widgets, including the icons of equipped skills and the first four key hints,
     * then calls updateHud so the bars and labels show current values. The equipped-skill array
     * must be at least as long as skillSlots.
     */
    public final void showHud() {
        this.renderList.add(this.avatarSprite);
        this.renderList.add(this.levelLabel);
        this.renderList.add(this.stageLabel);
        this.renderList.add(this.hpBar);
        this.renderList.add(this.staminaBar);
        this.renderList.add(this.energyBar);
        this.renderList.add(this.expBar);
        Skill[] skills = this.gameState.getPlayer().getEquippedSkills();

        for(int i = 0; i < this.skillSlots.length; ++i) {
            this.renderList.add(this.skillSlots[i]);
            if (skills[i] != null) {
                this.renderList.add(skills[i].icon);
            }

            if (i < this.skillKeyHints.length) {
                this.renderList.add(this.skillKeyHints[i]);
            }
        }

        this.renderList.add(this.menuButton);
        this.renderList.add(this.pauseButton);
        this.renderList.add(this.menuIcon);
        this.updateHud();
    }

    /**
     * Clears and drops everything built by initGameScreen and initGameMenu. Whether the tutorial
     * widgets are disposed depends on the tutorial flag now, so it must match its value at init
     * time. Every in-game show method needs initGameScreen to run again afterwards.
     */
    public final void disposeGameScreen() {
        this.menuButton.clearImage();
        this.menuButton = null;
        this.pauseButton.clearImage();
        this.pauseButton = null;
        this.menuIcon.clearImage();
        this.menuIcon = null;

        int i;
        // Emptying the caches makes the next init reload button and caption images from resources.
        for(i = 0; i < this.buttonImages.length; ++i) {
            this.buttonImages[i] = null;
        }

        for(i = 0; i < this.buttonImages.length; ++i) {
            this.fontImages[i] = null;
        }

        this.disposeButtons();
        this.dialogBox.clearImage();
        this.dialogBox = null;
        this.dialogCloseIcon.clearImage();
        this.dialogCloseIcon = null;
        this.gameBackground.clearImage();
        this.gameMenu.clearImage();
        this.gameBackground = null;
        this.gameMenu = null;
        this.infoPanel.clearImage();
        this.leftStatMenu.clearImage();
        this.leftStatMenu = null;
        this.infoPanel = null;

        for(i = 0; i < this.statLabels.length; ++i) {
            this.statLabels[i].clearImage();
            this.statLabels[i] = null;
        }

        this.statLabels = null;
        this.rightStatMenu.clearImage();
        this.rightStatMenu = null;
        this.skillBackButton.clearImage();
        this.skillIcon.clearImage();
        this.skillMenu.clearImage();
        this.skillDescPanel.clearImage();
        this.skillDescText.clearImage();
        this.skillBackButton = null;
        this.skillIcon = null;
        this.skillMenu = null;
        this.skillDescPanel = null;
        this.skillDescText = null;

        for(i = 0; i < this.skillImages.length; ++i) {
            this.skillImages[i] = null;
        }

        this.skillImages = null;
        this.mapBackButton.clearImage();
        this.mapBackButton = null;
        this.mapView.clearImage();
        this.mapView = null;
        this.equipBackButton.clearImage();
        this.equipBackButton = null;
        this.equipMenuLeft.clearImage();
        this.equipMenuLeft = null;
        this.equipMenuRight.clearImage();
        this.equipMenuRight = null;

        for(i = 0; i < this.equipImages.length; ++i) {
            this.equipImages[i] = null;
        }

        this.equipImages = null;

        for(i = 0; i < this.equipSlotImages.length; ++i) {
            this.equipSlotImages[i] = null;
        }

        this.equipSlotImages = null;
        this.systemBackButton.clearImage();
        this.systemBackButton = null;
        this.systemMenu.clearImage();
        this.systemMenu = null;

        for(i = 0; i < this.systemImages.length; ++i) {
            this.systemImages[i] = null;
        }

        this.systemImages = null;
        this.expBuyMenu.clearImage();
        this.expBuyMenu = null;
        this.gameOverPanel.clearImage();
        this.gameOverPanel = null;
        this.gameOverLabel.clearImage();
        this.gameOverLabel = null;
        this.narrationText.clearImage();
        this.narrationText = null;
        this.promptText.clearImage();
        this.promptText = null;
        this.helpPanel.clearImage();
        this.helpPanel = null;
        this.textDialog.clearImage();
        if (this.gameState.inTutorial) {
            this.tutorialArrow.clearImage();
            this.tutorialArrow = null;
            this.cursorSprite.clearImage();
            this.cursorSprite = null;
        }

        this.avatarSprite.clearImage();
        this.avatarSprite = null;
        this.levelLabel.clearImage();
        this.levelLabel = null;
        this.stageLabel.clearImage();
        this.stageLabel = null;
        this.hpBar.clearImage();
        this.hpBar = null;
        this.staminaBar.clearImage();
        this.staminaBar = null;
        this.energyBar.clearImage();
        this.energyBar = null;
        this.expBar.clearImage();
        this.expBar = null;

        for(i = 0; i < this.numberImages.length; ++i) {
            this.numberImages[i] = null;
        }

        this.numberImages = null;
        this.skillsBarImage = null;

        for(i = 0; i < this.skillSlots.length; ++i) {
            this.skillSlots[i].clearImage();
            this.skillSlots[i] = null;
            if (i < this.skillKeyHints.length) {
                this.skillKeyHints[i].clearImage();
                this.skillKeyHints[i] = null;
            }
        }

        this.skillKeyHints = null;
        this.skillSlots = null;
        this.hintLabel.clearImage();
        this.hintLabel = null;
    }

    /**
     * Copies level, stage and the four bar values from the player. Each bar gets its maximum
     * before its progress.
     */
    public final void updateHud() {
        Player player = this.gameState.getPlayer();
        this.levelLabel.setValue(player.getLevel());
        // Levels of 10 and above shift the label 3 pixels left, from x 52 to 49, so two digits
        // stay roughly centered where one digit was.
        if (player.getLevel() > 9) {
            this.levelLabel.setPosition(49, 41);
        } else {
            this.levelLabel.setPosition(52, 41);
        }

        // The stage label shows the chapter name, a space and the stage number, for example
        // chapter 0, stage 3 gives the first chapter name followed by " 3".
        this.stageLabel.setText(GameController.chapterNames[this.gameState.getChapter()] + " " + this.gameState.getStage());
        this.expBar.maximum = player.getExperienceToNext();
        this.expBar.progress = player.getExperience();
        this.hpBar.maximum = player.getMaxHp();
        this.hpBar.progress = player.getHp();
        this.staminaBar.maximum = player.getMaxStamina();
        this.staminaBar.progress = player.getStamina();
        this.energyBar.maximum = player.getMaxEnergy();
        this.energyBar.progress = player.getEnergy();
    }

    /**
     * Copies a width x height block starting at (x, y) of source into a new image. Alpha
     * processing is on, so transparent pixels stay transparent in the copy.
     */
    private static Image cropImage(Image source, int x, int y, int width, int height) {
        int[] pixels = ImageUtil.getPixels(source, 0, width, x, y, width, height);
        return Image.createRGBImage(pixels, width, height, true);
    }

    /**
     * Restarts the close icon's looping animation 8 and sets state 1 before adding the dialog and
     * the icon.
     */
    public final void showDialog() {
        this.dialogCloseIcon.playAnimation(8, true);
        this.dialogCloseIcon.state = 1;
        this.renderList.add(this.dialogBox);
        this.renderList.add(this.dialogCloseIcon);
    }

    public final void hideDialog() {
        this.renderList.remove(this.dialogBox);
        this.renderList.remove(this.dialogCloseIcon);
    }

    public final void showGameOver() {
        this.renderList.add(this.gameOverPanel);
        this.renderList.add(this.gameOverLabel);
    }

    public final void hideGameOver() {
        this.renderList.remove(this.gameOverPanel);
        this.renderList.remove(this.gameOverLabel);
    }

    /**
     * Requires the tutorial widgets built by initGameScreen. Each call restarts the given
     * animation in a loop.
     */
    public final void showTutorialArrow(int animation) {
        this.tutorialArrow.state = 1;
        this.tutorialArrow.playAnimation(animation, true);
        this.renderList.add(this.tutorialArrow);
    }

    /**
     * Sets state 3 without removing the arrow. hideTutorialArrow is the method that takes it out
     * of the render list.
     */
    public final void stopTutorialArrow(int animation) {
        this.tutorialArrow.state = 3;
    }

    public final void hideTutorialArrow() {
        this.renderList.remove(this.tutorialArrow);
    }

    /**
     * Copies the target's position and size at call time. If the target moves later, the highlight
     * does not follow. Requires the tutorial widgets.
     */
    public final void showHighlight(Widget target) {
        this.cursorSprite.setPosition(target.x, target.y);
        this.cursorSprite.setSize(target.width, target.height);
        this.renderList.add(this.cursorSprite);
    }

    /**
     * Quadruples the current width and keeps the height. A 40-pixel highlight becomes 160, and
     * each further call multiplies by four again.
     */
    public final void widenHighlight() {
        this.cursorSprite.setSize(this.cursorSprite.width << 2, this.cursorSprite.height);
    }

    public final void hideHighlight() {
        this.renderList.remove(this.cursorSprite);
    }

    /**
     * Resets confirm mode and scrolling, so each new message starts at its top in plain mode.
     */
    public final void showTextDialog(String title, String message) {
        this.textDialog.title = title;
        this.textDialog.setText(message);
        this.textDialog.confirmMode = false;
        this.textDialog.scrollOffset = 0;
        this.renderList.add(this.textDialog);
    }

    /**
     * Changes the title and text in place, without resetting scroll or confirm mode and without
     * touching the render list.
     */
    public final void updateTextDialog(String title, String message) {
        this.textDialog.title = title;
        this.textDialog.setText(message);
    }

    public final void hideTextDialog() {
        this.renderList.remove(this.textDialog);
    }

    /**
     * Sets no fields. The render list and the controller stay null, and the static font metrics
     * keep whatever values an earlier instance set.
     */
    public GameUi() {}

    /**
     * Fixes the font and derives both static metrics from it. Every init method divides by
     * cjkCharWidth, so this constructor must run before any of them.
     */
    public GameUi(GameController game) {
        this.gameState = game;
        this.renderList = new RenderList();
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        lineHeight = (byte)font.getHeight();
        // Measured from a single CJK glyph. The byte casts wrap any metric above 127.
        cjkCharWidth = (byte)font.stringWidth("啊");
    }

    // draws the text in outlineColor at the four neighbouring offsets, then in textColor on top
    public static void drawOutlinedString(Graphics graphics, String text, int textColor, int outlineColor, int x, int y, int anchor) {
        graphics.setColor(outlineColor);
        // One-pixel offsets to the left, up, right and down. The diagonal corners get no outline
        // color.
        graphics.drawString(text, x - 1, y, anchor);
        graphics.drawString(text, x, y - 1, anchor);
        graphics.drawString(text, x + 1, y, anchor);
        graphics.drawString(text, x, y + 1, anchor);
        graphics.setColor(textColor);
        graphics.drawString(text, x, y, anchor);
    }

    // white text with a red outline; the two color parameters are not used
    public static void drawOutlinedSubstring(Graphics graphics, String text, int offset, int length, int textColor, int outlineColor, int x, int y, int anchor) {
        graphics.setColor(16711680);
        graphics.drawSubstring(text, offset, length, x - 1, y, anchor);
        graphics.drawSubstring(text, offset, length, x, y - 1, anchor);
        graphics.drawSubstring(text, offset, length, x + 1, y, anchor);
        graphics.drawSubstring(text, offset, length, x, y + 1, anchor);
        graphics.setColor(16777215);
        graphics.drawSubstring(text, offset, length, x, y, anchor);
    }

    /**
     * Exposes the list that every show and hide method changes, so other code can draw or edit it.
     */
    public final RenderList getRenderList() {
        return this.renderList;
    }
}
