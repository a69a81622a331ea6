/*
 * Static lazy caches for sprite resources. On its first request each one is loaded from a PNG plus
 * a .sprite description in a fixed folder, then reused. Characters, sprite objects and effects are
 * cached one per id; object skins and item skins are loaded as whole sets from one file each, and
 * the message skin uses a single slot. On a load failure the error is printed and the slot stays
 * null, so the next request tries again. releaseAll releases every cached entry and empties its
 * slot.
 */
package main;

import game.sprite.Sprite;
import game.sprite.SpriteMap;
import javax.microedition.lcdui.Image;

public final class SpriteLoader
{
	private static SpriteMap[]	characterSprites	= new SpriteMap[128];
	private static SpriteMap[]	spriteObjects		= new SpriteMap[64];
	private static SpriteMap[]	effectSprites		= new SpriteMap[16];
	private static Sprite[]		objectSkins			= new Sprite[128];
	private static Sprite[]		itemSkins			= new Sprite[32];
	/**
	 * Records which ob<id> set objectSkins currently holds; -1 means none has been loaded.
	 */
	private static int			objectSkinsId		= -1;
	private static SpriteMap[]	messageSprites		= new SpriteMap[4];
	private static String		characterPath		= "/Character/";
	private static String		spritePath			= "/SpriteObj/";
	private static String		effectPath			= "/Effect/";
	private static String		staticPath			= "/StaticObj/";
	private static String		itemPath			= "/Item/";
	private static String		messagePath			= "/Message/";

	public static SpriteMap loadCharacter( byte type )
	{
		// Ids outside the table return null instead of throwing. Type 5, for example, loads
		// /Character/5.png and /Character/5.sprite.
		if ( type < 0 || type >= characterSprites.length ) return null;
		if ( SpriteLoader.characterSprites[type] == null )
		{
			try
			{
				// The image is created first, so if it fails the .sprite file is never read.
				final Image img = Image
						.createImage( SpriteLoader.characterPath + type + ".png" );
				SpriteLoader.characterSprites[type] = SpriteMap
						.load( SpriteLoader.characterPath + type + ".sprite", img );
			}
			catch ( final Exception ex )
			{
				// The exception is swallowed and the slot stays null, so the caller gets null.
				System.out.println( "Read Sprite Mesh  Error! " );
				ex.printStackTrace();
			}
		}
		return SpriteLoader.characterSprites[type];
	}

	public static SpriteMap loadSpriteObject( byte type )
	{
		if ( type < 0 || type >= SpriteLoader.spriteObjects.length ) return null;

		if ( SpriteLoader.spriteObjects[type] == null )
			try
			{
				final Image img = Image.createImage( SpriteLoader.spritePath + type + ".png" );
				SpriteLoader.spriteObjects[type] = SpriteMap.load( SpriteLoader.spritePath
						+ type + ".sprite", img );
			}
			catch ( final Exception ex )
			{
				System.out.println( "Read Sprite Mesh  Error! " );
				ex.printStackTrace();
			}
		return SpriteLoader.spriteObjects[type];
	}

	public static SpriteMap loadEffect( byte effectId )
	{
		if ( effectId < 0 || effectId >= SpriteLoader.effectSprites.length ) return null;

		if ( SpriteLoader.effectSprites[effectId] == null )
			try
			{
				final Image img = Image.createImage( SpriteLoader.effectPath + effectId + ".png" );
				SpriteLoader.effectSprites[effectId] = SpriteMap.load( SpriteLoader.effectPath
						+ effectId + ".sprite", img );
			}
			catch ( final Exception ex )
			{
				System.out.println( "Read Sprite Mesh  Error! " );
				ex.printStackTrace();
			}
		return SpriteLoader.effectSprites[effectId];
	}

	public static Sprite loadObjectSkin( byte kind, int id )
	{
		if ( kind < 0 || kind >= SpriteLoader.objectSkins.length ) return null;

		// Reloads when the slot is empty or a different set id is requested. Loading id 3 with 10
		// skins fills slots 0 to 9, nulls 10 to 127 and sets objectSkinsId to 3, so asking for
		// kind 12 of id 3 reloads the file each time.
		if ( SpriteLoader.objectSkins[kind] == null || id != SpriteLoader.objectSkinsId )
			try
			{
				final Image img = Image
						.createImage( SpriteLoader.staticPath + "ob" + id + ".png" );
				// 加载结果按序号填入表中，表记下它属于哪个id
				final Sprite[] skins = Sprite.load( SpriteLoader.staticPath + "ob" + id
						+ ".sprite", img );
				// Slots past the loaded count are nulled so that no skins from the previous set
				// remain; skins beyond 128 are not stored.
				for ( int i = 0; i < SpriteLoader.objectSkins.length; i++ )
					SpriteLoader.objectSkins[i] = i < skins.length ? skins[i] : null;
				SpriteLoader.objectSkinsId = id;
			}
			catch ( final Exception ex )
			{
				System.out.println( "Read Objeck Skin Error! " );
				ex.printStackTrace();
			}
		return SpriteLoader.objectSkins[kind];
	}

	public static Sprite loadItemSkin( byte kind )
	{
		if ( kind < 0 || kind >= SpriteLoader.itemSkins.length ) return null;
		// All item skins come from one file, so the first empty slot requested triggers a load of
		// the whole set.
		if ( SpriteLoader.itemSkins[kind] == null )
			try
			{
				final Image img = Image.createImage( SpriteLoader.itemPath + "item.png" );
				// 整个表被加载结果替换
				SpriteLoader.itemSkins = Sprite.load( SpriteLoader.itemPath + "item.sprite",
						img );
			}
			catch ( final Exception ex )
			{
				System.out.println( "Read Item Skin Error! " );
				ex.printStackTrace();
			}
		// 加载的表可能比请求的序号短
		return kind < SpriteLoader.itemSkins.length ? SpriteLoader.itemSkins[kind] : null;
	}

	public static SpriteMap loadMessageSkin( byte kind )
	{
		if ( 0 >= SpriteLoader.messageSprites.length ) return null;
		// Only slot 0 is ever filled; it holds message.png with message.sprite.
		if ( SpriteLoader.messageSprites[0] == null )
			try
			{
				final Image img = Image.createImage( SpriteLoader.messagePath + "message.png" );
				SpriteLoader.messageSprites[0] = SpriteMap.load( SpriteLoader.messagePath
						+ "message.sprite", img );
			}
			catch ( final Exception ex )
			{
				System.out.println( "Read Message Skin Error! " );
				ex.printStackTrace();
			}
		return SpriteLoader.messageSprites[0];
	}

	public static void releaseAll()
	{
		// itemSkins may have been replaced by a loaded array, so this loop follows its current
		// length.
		for ( int i = 0; i < SpriteLoader.itemSkins.length; i++ )
			if ( SpriteLoader.itemSkins[i] != null )
			{
				SpriteLoader.itemSkins[i].release();
				SpriteLoader.itemSkins[i] = null;
			}
		// objectSkinsId is kept, but the emptied slots still force a reload on the next request.
		for ( int i = 0; i < SpriteLoader.objectSkins.length; i++ )
			if ( SpriteLoader.objectSkins[i] != null )
			{
				SpriteLoader.objectSkins[i].release();
				SpriteLoader.objectSkins[i] = null;
			}
		for ( int i = 0; i < SpriteLoader.spriteObjects.length; i++ )
			if ( SpriteLoader.spriteObjects[i] != null )
			{
				SpriteLoader.spriteObjects[i].release();
				SpriteLoader.spriteObjects[i] = null;
			}
		for ( int i = 0; i < SpriteLoader.characterSprites.length; i++ )
			if ( SpriteLoader.characterSprites[i] != null )
			{
				SpriteLoader.characterSprites[i].release();
				SpriteLoader.characterSprites[i] = null;
			}
		for ( int i = 0; i < SpriteLoader.effectSprites.length; i++ )
			if ( SpriteLoader.effectSprites[i] != null )
			{
				SpriteLoader.effectSprites[i].release();
				SpriteLoader.effectSprites[i] = null;
			}
		for ( int i = 0; i < SpriteLoader.messageSprites.length; i++ )
			if ( SpriteLoader.messageSprites[i] != null )
			{
				SpriteLoader.messageSprites[i].release();
				SpriteLoader.messageSprites[i] = null;
			}
	}
}
