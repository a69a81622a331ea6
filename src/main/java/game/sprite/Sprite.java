/*
 * Holds one sprite frame as a list of tiles, each with an offset from a reference point and a
 * transform byte, plus a region header and a list of (x, y, width, height) bounds. load parses a
 * binary resource, cuts tile images out of a sheet image and builds each sprite through the
 * setters. The tiles, offsets and flags setters must all be called before paint, which reads the
 * three arrays in step by tile index. paint draws each tile relative to the reference point and
 * remaps both position and transform when the whole sprite is transformed. release drops the
 * tiles' images and all arrays.
 */
package game.sprite;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.graphics.Transforms;
import main.ImageUtil;

public final class Sprite {
	// Sprite data arrays:
	// TS = 8 bytes * TL
	private Tile[] tiles;
	/**
	 * Per tile, index 0 and 1 hold the x and y offset from the sprite's reference point; parallel
	 * to tiles and flags, so it must be at least as long as tiles.
	 */
	private short[][] offsets;
	/**
	 * Per tile transform byte; bit 2 set means the drawn tile has its width and height swapped.
	 */
	private byte[] flags;
	// FS = 8 bytes * FL
	private short[][] bounds;
	// Sprite region header:
	private short regionTop;
	private short regionBottom;
	private short regionLeft;
	private short regionRight;
	
	public final void setTiles(Tile[] tiles){
		this.tiles = tiles;
	}

	public final void setOffsets(short[][] offsets){
		this.offsets = offsets;
	}

	public final void setFlags(byte[] flags){
		this.flags = flags;
	}
	
	public final void setBounds(short[][] bounds){
		this.bounds = bounds;
	}
	
	public final void setRegion(short top, short bottom, short left, short right){
		regionTop = top;
		regionBottom = bottom;
		regionLeft = left;
		regionRight = right;
	}
	
	// Return the following region:
	public final short getRegionTop(){
		return this.regionTop;
	}

	public final short getRegionBottom(){
		return this.regionBottom;
	}

	public final short getRegionLeft(){
		return this.regionLeft;
	}

	public final short getRegionRight(){
		return this.regionRight;
	}
	
	// Return the hitboxes list
	public final short[][] getBounds() {
		return this.bounds;
	}
	
	/**
	 * refX, refY is the sprite's reference point on screen; spriteTransform 1 to 7 moves each tile
	 * around that point, while other nonzero values leave positions as authored but still pass
	 * through the transform table.
	 */
	public final void paint(Graphics g, int refX, int refY, byte spriteTransform) {
		int tileX, tileY, tileWidth, tileHeight;
		byte transform;
		
		// Fast path: with no sprite transform, each tile keeps its own flags, so no size query or
		// table lookup is needed.
		if(spriteTransform == 0){
			for( int i = 0; i < tiles.length; i++) {
				tiles[i].draw(g, refX + offsets[i][0], refY + offsets[i][1], flags[i]);
			}
			return;
		}
		
		for( int i = 0; i < tiles.length; i++) {
			tileX = refX + offsets[i][0];
			tileY = refY + offsets[i][1];
			
			transform = flags[i];
			
			tileWidth = tiles[i].getWidth();
			tileHeight = tiles[i].getHeight();
			
			// bit 2 of the tile transform swaps width and height
			boolean swapsAxes = (transform & 4) != 0;
			int width = (swapsAxes ? tileHeight : tileWidth);
			int height = (swapsAxes ? tileWidth : tileHeight);

			// dx and dy are the negated tile offsets, the distance from the tile's top-left back
			// to the reference point, used below to reflect the tile around that point.
			int dx = refX - tileX;
			int dy = refY - tileY;

			// Combines the tile's own transform with the sprite's through the lookup table, so the
			// tile image turns the same way its position is moved; both values are used as table
			// indices.
			transform = Transforms.table[transform][spriteTransform];
			
			switch(spriteTransform){
			case 1:
				tileY = refY - ( height - dy);
				break;
			// Reflects the tile's x span across refX: offset x 5, width 8, refX 100 gives tileX
			// 105 and dx -5, so tileX becomes 100 - (8 + 5) = 87 and the span 105..113 lands on
			// 87..95.
			case 2:
				tileX = refX - ( width - dx);
				break;
			case 3:
				tileX = refX - ( width - dx);
				tileY = refY - ( height - dy);
				break;
			// Cases 4 to 7 swap the axes, so the tile's y offset drives its x position and its x
			// offset its y position, with a reflection on neither, one or both axes using the
			// width and height set from the tile's own flags.
			case 4:
				tileX = refX - dy;
				tileY = refY - dx;
				break;
			case 5:
				tileX = refX - ( height - dy);
				tileY = refY - dx;
				break;
			case 6:
				tileX = refX - dy;
				tileY = refY - ( width - dx);
				break;
			case 7:
				tileX = refX - ( height - dy);
				tileY = refY - ( width - dx);
				break;
			default:
				//has no effect
				break;
			}//end switch
			tiles[i].draw(g, tileX, tileY, transform);	
		}// end for tile 
		
	}//end paint
	
	/**
	 * Returns one Sprite per record; the stream holds the header, the tile rectangles, then per
	 * sprite three section counts, the region, tile references, bounds and hitbox pairs.
	 */
	public static Sprite[] load(String stageFile, Image image) {
		Sprite[] sprites = null;
        
		InputStream is = null;
        try {
        	is = stageFile.getClass().getResourceAsStream(stageFile);
            DataInputStream dis = new DataInputStream(is);
            
            // Check if valid format:
            int signature = dis.readInt();
            // A stream that does not start with the expected signature throws here; the exception
            // is swallowed below, so sprites is still null and null is returned.
            if(signature != 0x53505258){
            	throw new Exception("invalid SpriteX format\n");
            }
            int version = dis.readByte();
            if(version != 0x22){
            	throw new Exception("version no matching\n");
            }        
            // Bit 0 of the flags must be set
            byte flags = dis.readByte();
            if((flags & 1) != 1){
            	throw new Exception("byte sequence error\n");
            }
            // If bit 1 of the flags is set, no tile rectangles follow
            boolean noTileRects = false;
            if((flags & 2) != 0){
            	noTileRects = true;
            }

            // Read header fields
            int tilesLength = 0, spritesLength = 0;
            tilesLength = dis.readInt();
            // When flag bit 1 is set the array keeps only null entries, so every tile index read
            // later resolves to null.
            Tile[] tiles = new Tile[tilesLength];
            if(!noTileRects){
            	for(int i = 0 ; i  < tilesLength ; i++){
            		short tileX = dis.readShort();
            		short tileY = dis.readShort();
            		short tileWidth = dis.readShort();
            		short tileHeight = dis.readShort();

            		// Copies the rectangle's pixels out of the sheet into an image of its own;
            		// passing true to createRGBImage keeps the alpha channel.
            		Image tile = Image.createRGBImage(ImageUtil.getPixels(image, 0, tileWidth, tileX, tileY, tileWidth, tileHeight), tileWidth, tileHeight, true);
            		tiles[i] = new Tile();
            		tiles[i].setImage(tile);
            	}//end for
            }
            spritesLength = dis.readInt();
            sprites = new Sprite[spritesLength];
            
            for(int i = 0 ; i < spritesLength; i++){
            	sprites[i] = new Sprite();
            	
            	// Read header information
            	int tsLength = dis.readInt();
            	int fsLength = dis.readInt();
            	int hsLength = dis.readInt();

                // Get region information
                short regionTop = dis.readShort();
                short regionBottom = dis.readShort();
                short regionLeft = dis.readShort();
                short regionRight = dis.readShort();
                sprites[i].setRegion(regionTop, regionBottom, regionLeft, regionRight);
                
            	// Read tile section [2 + 2 + 2 + 2 = 8 * tsLength bytes]
            	short[][] offsets = new short[tsLength][4];
            	Tile[] tileList = new Tile[tsLength];
            	byte[] flagList = new byte[tsLength];
            	
            	for(int t = 0 ; t < tsLength ; t++){
            		// Index into the tile array built above; one Tile object may be referenced by
            		// several sprites and by several entries of one sprite.
            		tileList[t] = tiles[dis.readShort()];

            		// relative x,y in pixel from sprite base point
            		offsets[t][0] = dis.readShort();
            		offsets[t][1] = dis.readShort();

            		// The transform is stored as a short but only its low byte is kept, so 0x0105
            		// becomes 5.
            		flagList[t] = (byte)dis.readShort();
            	}//end for
            	sprites[i].setTiles(tileList);
            	sprites[i].setOffsets(offsets);
            	sprites[i].setFlags(flagList);

            	// Read frame section [x+y+w+h = 8 * fsLength bytes]
            	// (x,y,width,height)
            	short[][] bounds = new short[fsLength][4];
            	for(int f = 0 ; f < fsLength ; f++){
            		bounds[f][0] = dis.readShort();
            		bounds[f][1] = dis.readShort();
            		bounds[f][2] = dis.readShort();
            		bounds[f][3] = dis.readShort();
            	}
            	sprites[i].setBounds(bounds);

            	// Read hitbox section [x+y = 4 * hsLength bytes]
            	short[][] attackboxes = new short[hsLength][2];
            	// The hitbox pairs are read so the stream is positioned at the start of the next
            	// sprite record.
            	for(int hr = 0 ; hr < hsLength ; hr++){
            		attackboxes[hr][0] = dis.readShort();
            		attackboxes[hr][1] = dis.readShort();
            	}
            }// end for (sprite header)
        } catch (Exception e) {
            // on failure the array read so far (or null) is returned
        } finally {
            try {
                if (is != null) is.close();
            } catch (Exception e) {
            }
        }
        
        return sprites;
	}
	
	/**
	 * Tiles are shared between the sprites of one load, so releasing one sprite also clears the
	 * images of tiles that other sprites still hold, and those tiles then draw nothing. A second
	 * call does nothing to the tiles because tiles is checked for null.
	 */
	public final void release(){
		if(tiles != null){
	    	for(int i=0 ;i < tiles.length; i++){
	    		if(tiles[i] != null){
	    			tiles[i].release();
	    			tiles[i] = null;
	    		}
	    	}
	    	tiles = null;
		}
        offsets = null;
        flags = null;
        bounds = null;
	}
}
