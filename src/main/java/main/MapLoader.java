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
    public static Player2 loadMap(Camera camera, String mapPath, String tilePath) {
        Player2 result = null;
        InputStream stream = "".getClass().getResourceAsStream(mapPath);
        DataInputStream dataStream = new DataInputStream(stream);
        try {
            result = readMap(camera, dataStream, Image.createImage(tilePath));
            dataStream.close();
        } catch (Exception e) {
        }
        return result;
    }

    private static Player2 readMap(Camera camera, DataInputStream stream, Image tileSheet) {
        Player2 player = null;
        try {
            Image fullImage = tileSheet;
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
            byte layerCount = stream.readByte();
            Layer[] layers = new Layer[layerCount];
            for (int i = 0; i < layerCount; i++) {
                char layerType = stream.readChar();
                if (layerType == 'T') {
                    layers[i] = new TiledLayer((byte) 0);
                    TiledLayer tiledLayer = (TiledLayer) layers[i];
                    short shortCellWidth = (short) cellWidth;
                    short shortCellHeight = (short) cellHeight;
                    DataInputStream s = stream;
                    TiledLayer tl = tiledLayer;
                    try {
                        tl.setScale(s.readByte(), s.readByte(), s.readByte(), s.readByte());
                        int columns = s.readInt();
                        int rows = s.readInt();
                        int xOffset = s.readInt();
                        int yOffset = s.readInt();
                        byte[][] cellData = new byte[rows][columns];
                        int r = 0;
                        while (r < rows) {
                            int c = 0;
                            while (c < columns) {
                                // Stored one higher than the tile index.
                                cellData[r][c] = (byte) (s.readByte() - 1);
                                c++;
                            }
                            r++;
                        }
                        tl.setTiles(tiles, cellData, shortCellWidth, shortCellHeight);
                        tl.setOffset(xOffset, yOffset);
                    } catch (Exception e) {
                    }
                } else if (layerType == 'O') {
                    layers[i] = new SpriteLayer((byte) 1);
                    if (player == null) {
                        player = readObjects(camera, (SpriteLayer) layers[i], stream);
                    } else {
                        readObjects(camera, (SpriteLayer) layers[i], stream);
                    }
                    camera.setSpriteLayer((SpriteLayer) layers[i]);
                }
            }
            camera.setMapSize(mapWidthCells * cellWidth, mapHeightCells * cellHeight);
            camera.setLayers(layers);
        } catch (Exception e) {
        }
        return player;
    }

    private static Player2 readObjects(Camera camera, SpriteLayer layer, DataInputStream stream) {
        Player player = null;
        try {
            layer.setScale(stream.readByte(), stream.readByte(), stream.readByte(), stream.readByte());
            short count = stream.readShort();
            for (int i = 0; i < count; i++) {
                short x = stream.readShort();
                short y = stream.readShort();
                short width = stream.readShort();
                short height = stream.readShort();
                short depth = stream.readShort();
                short priority = stream.readShort();
                byte id = stream.readByte();
                stream.readByte();
                short tileCount = stream.readShort();
                if (tileCount >= 0) {
                    if (tileCount == 0) {
                        player = new Player(id, true, x, y, width, height, depth, priority);
                        SpriteLoader.loadCharacter((byte) 0).setLayers(Player2.boxesA);
                        player.setSequence(SpriteLoader.loadCharacter((byte) 0));
                        player.setPriority(tileCount);
                        player.setLayer(layer);
                        player.setSequenceIndex(0, true);
                        layer.addSprite(player);
                    } else if (tileCount < 32) {
                        byte characterIndex = stream.readByte();
                        byte state = stream.readByte();
                        byte direction = stream.readByte();
                        short speed = stream.readShort();
                        Monster monster;
                        if (tileCount < 5) {
                            monster = new Monster(id, true, x, y, width, height, depth, priority);
                            SpriteLoader.loadCharacter((byte) tileCount).setLayers(Player2.boxesB);
                            monster.setSequence(SpriteLoader.loadCharacter((byte) tileCount));
                        } else {
                            monster = new Companion(id, true, x, y, width, height, depth, priority, tileCount);
                            SpriteLoader.loadCharacter((byte) tileCount).setLayers(Player2.boxesC);
                            monster.setSequence(SpriteLoader.loadCharacter((byte) tileCount));
                            GameController.getInstance().setMonster((Companion) monster);
                        }
                        monster.setPriority(tileCount);
                        monster.setLayer(layer);
                        monster.setLevel(characterIndex);
                        monster.setAiState(state);
                        monster.setSkill((short) direction, speed);
                        monster.setSequenceIndex(0, true);
                        layer.addSprite(monster);
                    } else if (tileCount < 48) {
                        BonusItem item = new BonusItem(id, true, x, y, width, height, depth, priority);
                        item.setImage(SpriteLoader.loadItemSkin((byte) (tileCount - 32)));
                        item.setPriority(tileCount);
                        layer.addSprite(item);
                    } else if (tileCount < 112) {
                        FrameSprite frameSprite = new FrameSprite(id, true, x, y, width, height, depth, priority);
                        frameSprite.setSequence(SpriteLoader.loadMonsterSprite((byte) (tileCount - 48)));
                        frameSprite.setPriority(tileCount);
                        layer.addSprite(frameSprite);
                    } else if (tileCount < 176) {
                        ImageSprite imageSprite = new ImageSprite(id, true, x, y, width, height, depth, priority);
                        imageSprite.setImage(SpriteLoader.loadObjectSkin((byte) (tileCount - 112), camera.getState()));
                        imageSprite.setPriority(tileCount);
                        layer.addSprite(imageSprite);
                    }
                } else if (tileCount == -1) {
                    ImageSprite blank = new ImageSprite((byte) 0, false, x, y, width, height, depth, priority);
                    blank.setPriority(tileCount);
                    blank.setActive(false);
                    layer.addSprite(blank);
                } else if (tileCount == -2) {
                    byte messageIndex = stream.readByte();
                    short messageTimer = stream.readShort();
                    if (messageIndex >= 0) {
                        Actor msg = new Actor(id, true, x, y, width, height, depth, priority);
                        msg.setKind(messageIndex);
                        msg.setDelay(messageTimer);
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
            Exception e2 = e;
            e.printStackTrace();
        }
        return player;
    }
}
