/*
 * Shows a grid of item images, scrolled one row at a time, with an optional frame behind or over
 * each cell and a highlighted cursor cell. setImages fixes the column count and the cell frames,
 * but the row count it sets comes from the row height passed in. setItems copies the item
 * references and resets the cursor and the scroll. select moves the cursor and scrolls so the
 * cursor's row is visible. paint lays out rows × columns equal cells starting at scrollRow, with
 * each image centred in its cell. The selected frame is drawn only while the widget is focused.
 */
package main;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class ImageGrid extends FocusableWidget {
    /** 光标 */
    private byte cursor;
    /** 滚动 */
    private byte scrollRow;
    /** 列数 */
    private byte columns=0;
    /** 行数 */
    private byte rows=0;
    /** 背景 */
    private Image normalImage;
    /** 选中背景 */
    private Image selectedImage;
    /** 光标是否在前面 */
    private boolean cursorInFront;
    /** 图片 */
    private Image[] images;

	public final void clearImage() {
		 super.clearImage();
		 selectedImage = null;
		 normalImage = null;
		 if (images != null) {
			 for (int i = 0; i < images.length; i++) {
				 images[i] = null;
			 }
			 images = null;
		 }
    }

	public ImageGrid(int x, int y, int width, int height) {
		super(x, y, width, height);
		kind = 9;
	}

    /**
     * The selected frame, if given, overrides the counts taken from the normal frame. Both counts
     * are clamped to at least 1. The row count is then replaced by height / rowHeight, so
     * rowHeight must be nonzero.
     */
    public final void setImages(Image imageSelected, Image image, int rowHeight, boolean cursorInFront) {
        selectedImage = imageSelected;
        normalImage = image;
        if (image != null) {
        	// For example, a width of 120 with 40-pixel frames gives 3 columns.
        	columns = (byte) (width / image.getWidth());
        	rows = (byte) (height / image.getHeight());
        }
        if (imageSelected != null) {
        	columns = (byte) (width / imageSelected.getWidth());
        	rows = (byte) (height / imageSelected.getHeight());
        }
        if (columns <= 0) {
        	columns = 1;
        }
        if (rows <= 0) {
        	rows = 1;
        }
        this.cursorInFront = cursorInFront;
        // This replaces whatever row count the frame images gave.
        rows = (byte) (height / rowHeight);
    }

    /**
     * A null array leaves an empty grid, and the cursor and scroll stay as they were. Otherwise
     * the array's own length is used, not count.
     */
    public final void setItems(Image[] images, int count) {
        if (images == null) {
            this.images = new Image[0];
            return;
        }
        this.images = new Image[images.length];
        for (int i = 0; i < this.images.length; i++) {
            this.images[i] = images[i];
        }
        // Columns and rows are derived from the first item only if setImages has not set them yet.
        if (columns <= 0 && this.images.length > 0) {
            columns = (byte) (width / this.images[0].getWidth());
        }
        if (rows <= 0 && this.images.length > 0) {
        	rows = (byte) (height / this.images[0].getHeight());
        }
        scrollRow = 0;
        cursor = 0;
    }

    public final void paint(Graphics graphics) {
        graphics.setClip(x, y, width, height);
        if (bgColor >= 0) {
            graphics.setColor(bgColor);
            graphics.fillRect(x, y, width, height);
        }
        // 绘制背景
        if (image != null) {
            graphics.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
        }
        // Items are filled row by row, so the index grows as the loops go. The first index past
        // the end stops all further drawing.
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                // For example, with 3 columns, scrollRow 1 and cell (0, 2), the index is (0 + 1) *
                // 3 + 2 = 5.
                int imageIndex = (i + scrollRow) * columns + j;
                if (imageIndex > images.length - 1) {
                    return;
                }
                // Cells share the widget's size equally. With width 120 and 3 columns, each cell
                // is 40 wide, and a 30-wide image is drawn 5 pixels in from the cell's left edge.
                int spacingX = width / columns;
                int spacingY = height / rows;
                int posY = y + spacingY * i;
                int posX = x + spacingX * j;
                // cursorInFront decides whether the selected frame is drawn under the item image
                // (here) or over it (below). Other cells get the normal frame underneath.
                if (imageIndex == cursor && focused && selectedImage != null && !cursorInFront) {
                    graphics.drawImage(selectedImage, posX + (spacingX - selectedImage.getWidth()) / 2, posY + (spacingY - selectedImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
                } else if (normalImage != null) {
                    graphics.drawImage(normalImage, posX + (spacingX - normalImage.getWidth()) / 2, posY + (spacingY - normalImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
                }
                if (images[imageIndex] != null) {
                    graphics.drawImage(images[imageIndex], posX + (spacingX - images[imageIndex].getWidth()) / 2, posY + (spacingY - images[imageIndex].getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
                }
                if (imageIndex == cursor && focused && selectedImage != null && cursorInFront) {
                    graphics.drawImage(selectedImage, posX + (spacingX - selectedImage.getWidth()) / 2, posY + (spacingY - selectedImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }

    /**
     * Returns 0 before any items are set.
     */
    public final int getCount() {
        if (images != null) {
            return images.length;
        }
        return 0;
    }

    /**
     * Out-of-range indices are ignored. A valid index also gives the widget focus.
     */
    public final void select(byte index) {
        if (images != null) {
        	if (index >= 0 && index < images.length) {
        		cursor = index;
        		focused = true;
	
	        	// If the index is below the last visible row, scroll so its row becomes the bottom
	        	// row. For example, with 3 columns, 2 rows and scrollRow 0, index 7 lies past the
	        	// last visible index 5, so scrollRow becomes 7 / 3 - 2 + 1 = 1, showing items 3 to
	        	// 8.
	        	if (index > (scrollRow + rows) * columns - 1) {
	                scrollRow = (byte)(index / columns - rows + 1);
	            } else if (index < scrollRow) {
	                scrollRow = (byte)(index / columns);
	            }
	
	        	// This catches an index above the first visible row, which the row-number
	        	// comparison above can miss. For example, with scrollRow 2, 3 columns and index 4,
	        	// 4 < 6, so scrollRow becomes 1.
	        	if (index < scrollRow * columns) {
	        		scrollRow = (byte)(index / columns);
	        	}
        	}
        }
    }
    
}
