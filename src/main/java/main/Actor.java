/*
 * Sprite that sends a story trigger (code 2, carrying itself) to the game controller when the
 * player overlaps it while the player's state is 0 or 1. Only kind 1 runs the inherited frame
 * advance. The armed flag is cleared before the event is sent, so the trigger fires once until
 * setArmed(true) re-arms it.
 */
package main;

import engine.core.game.base.util.CollisionUtil;
import app.sprite.FrameSprite;
import app.story.StoryTrigger;
import javax.microedition.lcdui.Graphics;

// 可触发剧情trigger精灵.
public final class Actor extends FrameSprite
{
	// 精灵角色种类
	private byte		kind;
	private short		target;
	private boolean		armed;

	public Actor( byte type, boolean isStatic, short x, short y, short z, short width,
			short height, short depth )
	{
		// The constructor leaves the sprite visible, inactive and armed.
		super( type, true, x, y, z, width, height, depth );
		super.visible = true;
		super.setActive( false );
		armed = true;
	}

	public final void setKind( byte kind )
	{
		this.kind = kind;
	}

	public final void setTarget( short target )
	{
		this.target = target;
	}

	public final void setArmed( boolean enabled )
	{
		this.armed = enabled;
	}

	public final short getTarget()
	{
		return this.target;
	}

	public final byte getKind()
	{
		return this.kind;
	}

	// 玩家碰到且处于状态0或1时,只触发一次剧情.
	public final boolean advance( int delta )
	{
		if ( this.kind == 1 ) super.advance( delta );
		if ( this.armed
				&& CollisionUtil.overlaps( this, GameController.getInstance().getPlayer() )
				&& ( GameController.getInstance().getPlayer().getState() == 0 || GameController
						.getInstance().getPlayer().getState() == 1 ) )
		{
			this.armed = false;
			GameController.getInstance().handleEvent(
					new StoryTrigger( (short)2, null, this ) );
			// Returns true only on the frame the trigger fires.
			return true;
		}
		return false;
	}

	public final void paint( Graphics g, int x, int y )
	{
		super.paint( g, x, y );
	}
}
