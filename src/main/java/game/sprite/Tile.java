/*
 * Holds one image cut from a sprite sheet and draws it at a position with a transform through
 * ImageUtil.drawRegion; without an image it reports zero size and draws nothing.
 */
package game.sprite;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.graphics.TileData;
import main.ImageUtil;

public final class Tile extends BaseTile {
	
	private Image image;
	private TileData info;
	private int index = -1;
	
	public Tile(){
		image = null;
		info = null;
	}
	
	public final void setImage(Image image){
		this.image = image;
	}		
	
	public final int getWidth(){
		if(image != null){
			return image.getWidth();
		}
		return 0;
	}

	public final int getHeight(){
		if(image != null){
			return image.getHeight();
		}
		return 0;
	}

	
	/**
	 * Draws the whole image anchored at its top-left corner at (x, y), passing flags on as the
	 * drawRegion transform.
	 */
	public final void draw(Graphics g, int x, int y, byte flags){
        if(image != null){
        	ImageUtil.drawRegion(g, image, 0, 0, image.getWidth(), image.getHeight(), flags, x, y, Graphics.LEFT | Graphics.TOP);
        }		
	}//end public
		
	public final String toString() {
		return "Tile " + index + " (" + getWidth() + "x" + getHeight() +")";
	}

	public final void release(){
		image = null;
		info = null;
	}
}
