/*
 * Fixed-width scrolling text list. setItems sets the visible row count, colours and marker images;
 * setLabels copies the strings and resets focus and scroll; setFocus moves the highlight and
 * scrolls so it stays in view. paint draws the background, then one row per visible label, with a
 * marker image, an optional row number and text that is outlined when outlineColor is
 * non-negative. Call setItems before paint, because paint reads itemColors for every unfocused row
 * and uses the row height that setItems computes.
 */
package main;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 文本列表菜单
final class ListMenu extends Widget
{
	private Image		cursorImage;

	private Image		normalImage;

	int					selectedColor;

	int[]				itemColors;

	int					outlineColor			= -1;

	private int			left;

	private int			top;

	private int			listWidth;

	private int			listHeight;

	private int			rowHeight;

	private int			textX;

	private int			textAnchor;

	private byte		focusIndex;

	private byte		visibleRows;

	private byte		scrollOffset;

	private String[]	labels;

	private boolean		numbered;

	private boolean		dirty					= false;

	public ListMenu( int x, int y, int w, int h )
	{
		// 宽度固定为240
		super( x, y, 240, h );
		this.kind = 4;
		this.left = x;
		this.top = y;
		this.listWidth = 240;
		this.listHeight = h;
		// visibleRows is still 0 here, so rowHeight starts at 0 until setItems recomputes it.
		if ( this.visibleRows > 0 )
			this.rowHeight = this.listHeight / this.visibleRows;
		else
			this.rowHeight = 0;
		this.textAnchor = Graphics.LEFT;
		this.textX = x;
		this.visibleRows = 0;
		this.scrollOffset = 0;
		this.numbered = false;
		// Non-negative, so rows are drawn outlined until outlineColor is set below zero.
		this.outlineColor = 0xFF0000;
	}

	public final void clearImage()
	{
		super.clearImage();
		this.cursorImage = null;
		this.normalImage = null;
		// Drops the label references along with the images, so paint stops after the background
		// until setLabels runs again.
		if ( this.labels != null )
		{
			for ( int i = 0; i < this.labels.length; i++ )
				this.labels[i] = null;
			this.labels = null;
		}
	}

	public final void paint( Graphics g )
	{
		g.setClip( super.x, super.y, super.width, super.height );
		// A negative bgColor means the background is not filled.
		if ( super.bgColor >= 0 )
		{
			g.setColor( super.bgColor );
			g.fillRect( super.x, super.y, super.width, super.height );
		}
		if ( super.image != null ) g.drawImage( super.image, super.x, super.y, Graphics.TOP | Graphics.LEFT );

		if ( this.labels == null ) return;

		// The list area gets its own clip so rows never draw outside it.
		g.setClip( this.left, this.top, this.listWidth, this.listHeight );
		for ( int i = 0; i < this.visibleRows; i++ )
		{
			// The loop stops at the last label, so a short list leaves the remaining rows blank.
			if ( i + this.scrollOffset >= this.labels.length ) break;
			if ( i + this.scrollOffset == this.focusIndex )
			{
				if ( this.cursorImage != null )
					g.drawImage( this.cursorImage, this.left, this.top + i * this.rowHeight
							+ ( this.rowHeight - this.cursorImage.getHeight() ) / 2, Graphics.TOP | Graphics.LEFT );
				if ( this.selectedColor >= 0 ) g.setColor( this.selectedColor );
			}
			else
			{
				if ( this.normalImage != null )
					g.drawImage( this.normalImage, this.left, this.top + i * this.rowHeight
							+ ( this.rowHeight - this.normalImage.getHeight() ) / 2, Graphics.TOP | Graphics.LEFT );
				g.setColor( this.itemColors[this.scrollOffset + i] );
			}

			// Only the outlined path uses fontColor; plain drawString uses the colour set just
			// above.
			final int fontColor = i + this.scrollOffset != this.focusIndex ? this.itemColors[this.scrollOffset
					+ i] : this.selectedColor;

			if ( this.numbered )
			{
				if ( this.outlineColor >= 0 )
					GameUi.drawOutlinedString( g, "" + ( i + 1 ) + " "
							+ this.labels[this.scrollOffset + i], fontColor, this.outlineColor,
							this.textX, this.top + i * this.rowHeight
									+ ( this.rowHeight - g.getFont().getHeight() ) / 2,
							this.textAnchor | Graphics.TOP );
				else
					g.drawString( "" + ( i + 1 ) + " " + this.labels[this.scrollOffset + i],
							this.textX, this.top + i * this.rowHeight
									+ ( this.rowHeight - g.getFont().getHeight() ) / 2,
							this.textAnchor | Graphics.TOP );
			}
			else if ( this.outlineColor >= 0 )
				GameUi.drawOutlinedString( g, this.labels[this.scrollOffset + i], fontColor,
						this.outlineColor, this.textX, this.top + i * this.rowHeight
								+ ( this.rowHeight - g.getFont().getHeight() ) / 2, this.textAnchor
								| Graphics.TOP );
			else
				g.drawString( this.labels[this.scrollOffset + i], this.textX, this.top + i
						* this.rowHeight
						+ ( this.rowHeight - g.getFont().getHeight() ) / 2, this.textAnchor | Graphics.TOP );
		}
	}

	/**
	 * Row height is listHeight / visibleRows: a height of 120 with 4 rows gives 30, and 0 rows
	 * gives 0.
	 */
	public final void setItems( byte visibleRows, int[] colors, int selectedColor, Image cursorImage,
			Image normalImage, boolean numbered )
	{
		this.visibleRows = visibleRows;
		this.itemColors = colors;
		this.selectedColor = selectedColor;
		this.cursorImage = cursorImage;
		this.normalImage = normalImage;
		if ( this.visibleRows > 0 )
			this.rowHeight = this.listHeight / this.visibleRows;
		else
			this.rowHeight = 0;
		this.numbered = numbered;
	}

	public final void setLabels( String[] labelArray )
	{
		if ( labelArray == null ) return;
		// Copies into a new array; a null element would throw when toString is called on it.
		this.labels = new String[labelArray.length];
		for ( int i = 0; i < labelArray.length; i++ )
			this.labels[i] = labelArray[i].toString();
		this.dirty = false;
		this.scrollOffset = 0;
		this.focusIndex = 0;
	}

	// 文字对齐：0 左，1 居中，2 右
	public final void setStyle( byte style )
	{
		// textX follows the anchor: with left 0 and width 240, centring draws at 120 and right
		// alignment at 240.
		if ( style == 1 )
		{
			this.textAnchor = Graphics.HCENTER;
			this.textX = this.left + this.listWidth / 2;
		}
		else if ( style == 2 )
		{
			this.textAnchor = Graphics.RIGHT;
			this.textX = this.left + this.listWidth;
		}
		else
		{
			this.textAnchor = Graphics.LEFT;
			this.textX = this.left;
		}
	}

	public final void setFocus( byte index )
	{
		// Indexes outside the label list are ignored, and focus stays where it was.
		if ( this.labels == null || index < 0 || index >= this.labels.length ) return;
		this.focusIndex = index;

		if ( index > ( this.scrollOffset + this.visibleRows ) - 1 )
			this.scrollOffset = (byte)( ( index - this.visibleRows ) + 1 );

		if ( index < this.scrollOffset )
		{
			// Moving above the window scrolls up so the focused row becomes the first visible row.
			this.scrollOffset = index;
			return;
		}
	}
}
