/*
 * Builds a scene from a binary map resource. loadMap opens the map file and the tile sheet.
 * readMap reads the header, cuts the sheet into tiles and reads each layer, and readObjects turns
 * each object record into a player, monster, boss, pickup, sprite or message actor. The stream is
 * read strictly in order, so every field must match this layout. Results go to the camera and, for
 * bosses and some messages, to the game controller. Exceptions are swallowed at each level, and
 * the first player found, or null, is returned.
 */
package main;

import app.scene.Camera;
import app.scene.Group;
import app.scene.Layer;
import app.scene.SpriteLayer;
import app.scene.TiledLayer;
import app.sprite.FrameSprite;
import app.sprite.ImageSprite;
import game.sprite.Tile;
import java.io.DataInputStream;
import java.io.InputStream;
import javax.microedition.lcdui.Image;

public final class MapLoader extends Group {
    /**
     * Any exception, including a missing tile image, yields null. The stream is closed only when
     * reading finishes without one.
     */
    public static Creature loadMap(Camera camera, String mapPath, String tilePath) {
        Creature result = null;
        InputStream stream = "".getClass().getResourceAsStream(mapPath);
        DataInputStream dataStream = new DataInputStream(stream);
        try {
            result = readMap(camera, dataStream, Image.createImage(tilePath));
            dataStream.close();
        } catch (Exception e) {
        }
        return result;
    }

    private static Creature readMap(Camera camera, DataInputStream stream, Image tileSheet) {
        Creature player = null;
        try {
            Image fullImage = tileSheet;
            // The leading byte is read and ignored. When no tile sheet is given, the image follows
            // in the stream as an int length and that many bytes.
            stream.readByte();
            if (fullImage == null) {
                int length = stream.readInt();
                byte[] data = new byte[length];
                stream.read(data);
                fullImage = Image.createImage(data, 0, data.length);
            }
            Tile[] tiles = new Tile[stream.readShort()];
            short tileWidth = stream.readShort();
            short tileHeight = stream.readShort();
            // Tiles are cut row by row. For a 160 px wide sheet with 16 px tiles there are 10 per
            // row, so tile 23 comes from column 3, row 2, at pixel (48, 32).
            int tilesPerRow = fullImage.getWidth() / tileWidth;
            for (int i = 0; i < tiles.length; i++) {
                tiles[i] = new Tile();
                int col = i % tilesPerRow;
                int row = i / tilesPerRow;
                int[] pixels = ImageUtil.getPixels(fullImage, 0, tileWidth, col * tileWidth, row * tileHeight, tileWidth, tileHeight);
                Image tileImage = Image.createRGBImage(pixels, tileWidth, tileHeight, true);
                tiles[i].setImage(tileImage);
            }
            int mapWidthCells = stream.readInt();
            int mapHeightCells = stream.readInt();
            int cellWidth = stream.readInt();
            int cellHeight = stream.readInt();
            // Each layer begins with a char: 'T' for a tile grid, 'O' for objects. Any other value
            // leaves that slot null in the array passed to the camera.
            byte layerCount = stream.readByte();
            Layer[] layers = new Layer[layerCount];
            for (int i = 0; i < layerCount; i++) {
                char layerType = stream.readChar();
                if (layerType == 'T') {
                    layers[i] = new TiledLayer((byte) 0);
                    TiledLayer tiledLayer = (TiledLayer) layers[i];
                    try {
                        // Tile layer layout: four scale bytes, column and row counts, x and y
                        // offsets, then rows × columns cell bytes row by row, where a stored 0
                        // becomes -1. A failure here is swallowed for this layer only, and the
                        // loop moves on.
                        tiledLayer.setScale(stream.readByte(), stream.readByte(), stream.readByte(), stream.readByte());
                        int columns = stream.readInt();
                        int rows = stream.readInt();
                        int xOffset = stream.readInt();
                        int yOffset = stream.readInt();
                        byte[][] cellData = new byte[rows][columns];
                        int r = 0;
                        while (r < rows) {
                            int c = 0;
                            while (c < columns) {
                                // Stored one higher than the tile index.
                                cellData[r][c] = (byte) (stream.readByte() - 1);
                                c++;
                            }
                            r++;
                        }
                        tiledLayer.setTiles(tiles, cellData, cellWidth, cellHeight);
                        tiledLayer.setOffset(xOffset, yOffset);
                    } catch (Exception e) {
                    }
                } else if (layerType == 'O') {
                    layers[i] = new SpriteLayer((byte) 1);
                    // Only the first non-null player result is kept. Every object layer is also
                    // passed to setSpriteLayer, in order.
                    if (player == null) {
                        player = readObjects(camera, (SpriteLayer) layers[i], stream);
                    } else {
                        readObjects(camera, (SpriteLayer) layers[i], stream);
                    }
                    camera.setSpriteLayer((SpriteLayer) layers[i]);
                }
            }
            // Map size in pixels is cells times cell size; 40 cells of 16 px give 640. This and
            // setLayers are skipped if an earlier read throws.
            camera.setMapSize(mapWidthCells * cellWidth, mapHeightCells * cellHeight);
            camera.setLayers(layers);
        } catch (Exception e) {
        }
        return player;
    }

    /**
     * Reads four scale bytes and a short count. Each record then has six geometry shorts, a type
     * byte, a skipped byte and a short kind, and some kinds add extra fields. Kinds 176 and up,
     * and negative kinds other than -1 and -2, create nothing and read nothing extra. Returns the
     * player from the last kind-0 record, or the one built before an exception.
     */
    private static Creature readObjects(Camera camera, SpriteLayer layer, DataInputStream stream) {
        Player player = null;
        try {
            layer.setScale(stream.readByte(), stream.readByte(), stream.readByte(), stream.readByte());
            short count = stream.readShort();
            for (int i = 0; i < count; i++) {
                short x = stream.readShort();
                short y = stream.readShort();
                short z = stream.readShort();
                short width = stream.readShort();
                short height = stream.readShort();
                short depth = stream.readShort();
                byte type = stream.readByte();
                stream.readByte();
                short kind = stream.readShort();
                if (kind >= 0) {
                    if (kind == 0) {
                        // Kind 0 is the player, which gets the player move steps and its kind as
                        // priority.
                        player = new Player(type, true, x, y, z, width, height, depth);
                        SpriteLoader.loadCharacter((byte) 0).setMoveSteps(Creature.playerMoveSteps);
                        player.setSequence(SpriteLoader.loadCharacter((byte) 0));
                        player.setPriority(kind);
                        player.setLayer(layer);
                        player.setSequenceIndex(0, true);
                        layer.addSprite(player);
                    } else if (kind < 32) {
                        // Kinds 1 to 31 carry four more fields: a level byte, an AI state byte, a
                        // drop item byte and a short drop chance. Kinds 1 to 4 make a Monster;
                        // kinds 5 to 31 make a Boss that is also registered with the controller.
                        byte level = stream.readByte();
                        byte aiState = stream.readByte();
                        byte dropItem = stream.readByte();
                        short dropChance = stream.readShort();
                        Monster monster;
                        if (kind < 5) {
                            monster = new Monster(type, true, x, y, z, width, height, depth);
                            SpriteLoader.loadCharacter((byte) kind).setMoveSteps(Creature.monsterMoveSteps);
                            monster.setSequence(SpriteLoader.loadCharacter((byte) kind));
                        } else {
                            monster = new Boss(type, true, x, y, z, width, height, depth, kind);
                            SpriteLoader.loadCharacter((byte) kind).setMoveSteps(Creature.bossMoveSteps);
                            monster.setSequence(SpriteLoader.loadCharacter((byte) kind));
                            GameController.getInstance().setBoss((Boss) monster);
                        }
                        monster.setPriority(kind);
                        monster.setLayer(layer);
                        monster.setLevel(level);
                        monster.setAiState(aiState);
                        monster.setDrop(dropItem, dropChance);
                        monster.setSequenceIndex(0, true);
                        layer.addSprite(monster);
                    } else if (kind < 48) {
                        // Kinds 32 to 47 are pickups using item skin kind - 32. The kind kept as
                        // priority is what BonusItem.applyEffect reads.
                        BonusItem item = new BonusItem(type, true, x, y, z, width, height, depth);
                        item.setImage(SpriteLoader.loadItemSkin((byte) (kind - 32)));
                        item.setPriority(kind);
                        layer.addSprite(item);
                    } else if (kind < 112) {
                        // Kinds 48 to 111 use sprite object kind - 48, and kinds 112 to 175 use
                        // object skin kind - 112, chosen with the camera state.
                        FrameSprite frameSprite = new FrameSprite(type, true, x, y, z, width, height, depth);
                        frameSprite.setSequence(SpriteLoader.loadSpriteObject((byte) (kind - 48)));
                        frameSprite.setPriority(kind);
                        layer.addSprite(frameSprite);
                    } else if (kind < 176) {
                        ImageSprite imageSprite = new ImageSprite(type, true, x, y, z, width, height, depth);
                        imageSprite.setImage(SpriteLoader.loadObjectSkin((byte) (kind - 112), camera.getState()));
                        imageSprite.setPriority(kind);
                        layer.addSprite(imageSprite);
                    }
                } else if (kind == -1) {
                    // Kind -1 adds an inactive sprite of type 0, created with the flag false and
                    // carrying only its geometry.
                    ImageSprite blank = new ImageSprite((byte) 0, false, x, y, z, width, height, depth);
                    blank.setPriority(kind);
                    blank.setActive(false);
                    layer.addSprite(blank);
                } else if (kind == -2) {
                    // Kind -2 reads a message index and a short timer. A negative index reads them
                    // but adds nothing. Index 1 also gets the first message skin and is registered
                    // with the controller as a map object.
                    byte messageIndex = stream.readByte();
                    short messageTimer = stream.readShort();
                    if (messageIndex >= 0) {
                        Actor msg = new Actor(type, true, x, y, z, width, height, depth);
                        msg.setKind(messageIndex);
                        msg.setTarget(messageTimer);
                        if (messageIndex == 1) {
                            msg.setSequence(SpriteLoader.loadMessageSkin((byte) 0));
                            msg.setSequenceIndex(0, true);
                            GameController.getInstance().addMapObject(msg);
                        }
                        layer.addSprite(msg);
                    }
                }
            }
        } catch (Exception e) {
            // Printed, then the player read so far is returned. The layer's remaining records are
            // not read, and readMap goes on to the next layer.
            e.printStackTrace();
        }
        return player;
    }
}
