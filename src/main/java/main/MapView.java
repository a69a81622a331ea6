/*
 * Draws the world map. It paints the background, then a closed marker on every uncleared stage of
 * chapters 1 to 4, then the current-stage marker, then the cursor on top. Stages are 1-based, and
 * chapters index stagePositions directly, so cleared needs an entry at [chapter][stage] for every
 * listed stage. The setters only store values, and nothing is drawn until paint.
 */
package main;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 世界地图：未开启的关卡、当前关卡和光标
final class MapView extends Widget {
    // 第 1-4 章各关卡在地图图片上的位置 {x, y}，按 moveTable 的路线排布：
    // 第1章沿底部从右向左，向上进入第2章从左向右，第3章从右向左，第4章向右上再向右
    private static final short[][][] stagePositions = {
            {},
            { { 204, 146 }, { 156, 146 }, { 108, 146 }, { 60, 146 } },
            { { 60, 120 }, { 107, 120 }, { 153, 120 }, { 200, 120 }, { 200, 96 } },
            { { 180, 72 }, { 150, 72 }, { 120, 72 }, { 90, 72 }, { 60, 72 }, { 30, 72 } },
            { { 30, 52 }, { 54, 42 }, { 78, 32 }, { 102, 22 }, { 136, 22 }, { 170, 22 }, { 204, 22 } } };
    private Image closedImage;
    private Image selectImage;
    private Image cursorImage;
    /**
     * Indexed as [chapter][stage] with 1-based stages, so each row needs a length of at least
     * stage count + 1; the caller's array is kept, not copied.
     */
    private boolean[][] cleared;
    private int chapter;
    private int stage;
    private int cursorChapter;
    private int cursorStage;

    public MapView(int x, int y, int width, int height) {
        super(x, y, width, height);
    }

    public void setSprites(Image closed, Image select, Image cursor) {
        closedImage = closed;
        selectImage = select;
        cursorImage = cursor;
    }

    public void setCleared(boolean[][] cleared) {
        this.cleared = cleared;
    }

    public void setChapterStage(int chapter, int stage) {
        this.chapter = chapter;
        this.stage = stage;
    }

    public void setCursor(int chapter, int stage) {
        cursorChapter = chapter;
        cursorStage = stage;
    }

    public void paint(Graphics g) {
        g.setClip(x, y, width, height);
        paintBackground(g);
        // Chapter 0 is skipped because its position row is empty.
        for (int ch = 1; ch < stagePositions.length; ch++) {
            // st runs from 1 to n to match the 1-based cleared index; drawMark subtracts 1 when it
            // reads positions.
            for (int st = 1; st <= stagePositions[ch].length; st++) {
                if (!cleared[ch][st]) {
                    drawMark(g, closedImage, ch, st);
                }
            }
        }
        // These are drawn after the closed markers, so the current stage and then the cursor
        // appear on top.
        drawMark(g, selectImage, chapter, stage);
        drawMark(g, cursorImage, cursorChapter, cursorStage);
    }

    // 序章（第0章）不在地图上
    private void drawMark(Graphics g, Image mark, int ch, int st) {
        // Chapter 0 draws nothing. For chapter 2, stage 3 the mark is centred at x + 153, y + 120.
        if (ch > 0) {
            short[] pos = stagePositions[ch][st - 1];
            g.drawImage(mark, x + pos[0], y + pos[1], Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    public void clearImage() {
        super.clearImage();
        closedImage = null;
        selectImage = null;
        cursorImage = null;
    }
}
