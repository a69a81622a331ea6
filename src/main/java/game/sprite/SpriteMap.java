/*
 * Loads an animation set from the same binary layout Sprite.load reads, followed by a list of
 * sequences, each an ordered list of sprite frames with optional per-frame durations. Rows of the
 * sprites grid are sequences and columns are frames, so getSprite(row, column) returns one frame.
 * The map object is created only after the whole stream parses, and any failure prints the stack
 * trace and returns null. Move steps are never read from the stream and exist only once
 * setMoveSteps is called. release walks the grid and frees every frame.
 */
package game.sprite;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

import main.ImageUtil;

public final class SpriteMap {
	/**
	 * Indexed [sequence][frame]; rows may differ in length.
	 */
	private Sprite[][] sprites;
	/**
	 * Row i holds the durations of sequence i frame by frame, or is null when that sequence
	 * carries no durations.
	 */
	private short[][] frameDurations;
	private short[][][] moveSteps;
	
	public final void setMoveSteps(short[][][] moveSteps){
		this.moveSteps = moveSteps;
	}

	/**
	 * Throws if called after release, since release sets sprites to null.
	 */
	public final int getRowCount() {
        return this.sprites.length;
    }
    
    public final int getColumnCount(int row) {
        return this.sprites[row].length;
    }
    
    public final short[][] getFrameDurations() {
        return this.frameDurations;
    }	
    
    public final short[][][] getMoveSteps() {
        return this.moveSteps;
    }	
    
	public final Sprite getSprite(int row, int column){
		return this.sprites[row][column];
	}	
	
	/** 
	 * Stage data structure:
	 * 
	 * signature: (int)
	 * version: (byte)
	 * flags: (byte)
	 * tiles: (int) count, followed by x,y,width,height (shorts) per tile unless flags bit 1 is set
	 * sprites: (int) count, followed by the sprite data
	 * sequences: (int) count, followed by the frames of each sequence
 	 */
	public static SpriteMap load(String stageFile, Image image) {
		SpriteMap spritemap = null;
        
		InputStream is = null;
        try {
        	is = stageFile.getClass().getResourceAsStream(stageFile);
            DataInputStream dis = new DataInputStream(is);
            
            // Check if valid format:
            int signature = dis.readInt();
            // Unlike Sprite.load, a header mismatch here always yields null, because spritemap is
            // assigned only after every section has been read.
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
            int tilesLength = 0, spritesLength = 0, sequencesLength = 0;
            tilesLength = dis.readInt();
            Tile[] tiles = new Tile[tilesLength];
            if(!noTileRects){
            	for(int i = 0 ; i  < tilesLength ; i++){
            		short tileX = dis.readShort();
            		short tileY = dis.readShort();
            		short tileWidth = dis.readShort();
            		short tileHeight = dis.readShort();

            		Image tile = Image.createRGBImage(ImageUtil.getPixels(image, 0, tileWidth, tileX, tileY, tileWidth, tileHeight), tileWidth, tileHeight, true);
            		tiles[i] = new Tile();
            		tiles[i].setImage(tile);
            	}//end for
            }
            spritesLength = dis.readInt();
        	// Holds every parsed sprite; sequences refer to them by index, so one Sprite can
        	// appear in several sequences or frames.
        	Sprite[] spriteList = new Sprite[spritesLength];
            
            for(int i = 0 ; i < spritesLength; i++){
            	spriteList[i] = new Sprite();
            	
            	// Read header information
            	int tsLength = dis.readInt();
            	int fsLength = dis.readInt();
            	int hsLength = dis.readInt();

                // Get region information
                short regionTop = dis.readShort();
                short regionBottom = dis.readShort();
                short regionLeft = dis.readShort();
                short regionRight = dis.readShort();
                spriteList[i].setRegion(regionTop, regionBottom, regionLeft, regionRight);
                
            	// Read tile section [2 + 2 + 2 + 2 = 8 * tsLength bytes]
            	short[][] offsets = new short[tsLength][4];
            	Tile[] tileList = new Tile[tsLength];
            	byte[] flagList = new byte[tsLength];
            	
            	for(int t = 0 ; t < tsLength ; t++){
            		tileList[t] = tiles[dis.readShort()];

            		// relative x,y in pixel from sprite base point
            		offsets[t][0] = dis.readShort();
            		offsets[t][1] = dis.readShort();

            		flagList[t] = (byte)dis.readShort();
            	}//end for
            	spriteList[i].setTiles(tileList);
            	spriteList[i].setOffsets(offsets);
            	spriteList[i].setFlags(flagList);

            	// Read frame section [x+y+w+h = 8 * fsLength bytes]
            	// (x,y,width,height)
            	short[][] bounds = new short[fsLength][4];
            	for(int f = 0 ; f < fsLength ; f++){
            		bounds[f][0] = dis.readShort();
            		bounds[f][1] = dis.readShort();
            		bounds[f][2] = dis.readShort();
            		bounds[f][3] = dis.readShort();
            	}
            	spriteList[i].setBounds(bounds);

            	// Read hitbox section [x+y = 4 * hsLength bytes]
            	short[][] attackboxes = new short[hsLength][2];
            	// Read only to move the stream past each sprite's hitbox pairs.
            	for(int hr = 0 ; hr < hsLength ; hr++){
            		attackboxes[hr][0] = dis.readShort();
            		attackboxes[hr][1] = dis.readShort();
            	}
            }// end for (sprite header)
            
            // Read animation sequences
        	sequencesLength = dis.readInt();
            Sprite[][] sequences = new Sprite[sequencesLength][];
            short[][] durations = new short[sequencesLength][];
            for(int i = 0 ; i < sequencesLength; i++){
            	// number of frames in the sequence
            	int frameCount = dis.readInt();
            	// Only the exact value 1 enables durations; any other byte means the frames carry
            	// sprite indices alone.
            	byte hasDurations = dis.readByte();
            	sequences[i] = new Sprite[frameCount];
            	if(hasDurations == 1){
            		durations[i] = new short[frameCount];
            	}
            	// skipped 4 bytes
            	dis.readInt();
            	// read the frames (sprite index, then duration if present)
            	if(hasDurations == 1){
            		for(int p = 0 ; p < frameCount; p ++){
            			// Each frame here is two shorts, the sprite index and then its duration;
            			// an index outside spriteList throws and aborts the whole load.
            			sequences[i][p] = spriteList[dis.readShort()];
            			durations[i][p] = dis.readShort();
            		}
            	}else{
            		for(int p = 0 ; p < frameCount; p ++){
            			sequences[i][p] = spriteList[dis.readShort()];
            		}
            	}
            }//end-for sequences

            spritemap = new SpriteMap();
            spritemap.sprites = sequences;
            spritemap.frameDurations = durations;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) is.close();
            } catch (Exception e) {
            }
        }
        
        return spritemap;
	}
	
	/**
	 * Because one Sprite may sit in several cells, its release can run more than once; the later
	 * calls find its tiles already null and leave them alone.
	 */
	public final void release(){
		if(sprites != null){
	    	for(int i=0 ;i < sprites.length; i++){
	    		if(sprites[i] != null){
	    			for(int j=0 ;j < sprites[i].length; j++){
	    				if(sprites[i][j] != null){
		    				sprites[i][j].release();
		    				sprites[i][j] = null;
	    				}
	    			}
	    			sprites[i] = null;
	    		}
	    	}
	    	sprites = null;
		}
        frameDurations = null;
        moveSteps = null;
	}
}
