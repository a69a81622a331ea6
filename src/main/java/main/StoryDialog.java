/*
 * A paged text list that paints its next-page button over itself and clears that button's images
 * along with its own.
 */
package main;

import javax.microedition.lcdui.Graphics;

// 剧情对话框：分页显示文字，上边缘有“下一页”按钮
final class StoryDialog extends TextList {
    /**
     * Must be set before paint or clearImage is called; clearImage sets it to null.
     */
    Button nextButton;

    public StoryDialog(int x, int y, int width, int height) {
        super(x, y, width, height);
    }

    public void paint(Graphics g) {
        super.paint(g);
        nextButton.paint(g);
    }

    public void clearImage() {
        super.clearImage();
        nextButton.clearImage();
        nextButton = null;
    }
}
