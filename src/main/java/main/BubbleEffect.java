/*
 * Particle that starts at a random x along the bottom edge, rises a random number of pixels each
 * update and sways left and right around its starting x. It restarts from the bottom once it
 * passes a random point above the top edge. reset overwrites the position given to the
 * constructor.
 */
package main;

import engine.util.core.base.tools.RandomUtil;

// 从屏幕底部上升并左右摆动的粒子
final class BubbleEffect extends ImageWidget implements Updatable
{
	private int		homeX;
	private int		homeY;
	private boolean	movingRight;
	private int		swayLimitSmall;
	private int		swayLimit;
	private int		resetY		= 0;
	private boolean	settled		= false;
	private int		riseSpeed	= 0;

	public BubbleEffect( int x, int y, int width, int height )
	{
		super( 100, 320, width, height );
		kind = 77;
		reset();
	}

	public final void reset()
	{
		super.x = RandomUtil.nextInt( 20, GameUi.screenWidth - 40 );
		this.y = GameUi.screenHeight;
		this.homeX = super.x;
		this.homeY = this.y;
		this.movingRight = true;
		this.swayLimitSmall = RandomUtil.nextInt( 4, 6 );
		this.swayLimit = RandomUtil.nextInt( 6, 8 );
		this.settled = false;
		this.riseSpeed = RandomUtil.nextInt( 3, 5 );
		this.resetY = -RandomUtil.nextInt( 100, 300 );
	}

	public final void update( int delta )
	{
		// After rising more than 50 pixels the bubble settles: it moves 2 pixels sideways per
		// update instead of 4 and turns at the smaller limit. Only reset clears this flag.
		if ( this.y < this.homeY - 50 ) this.settled = true;

		if ( this.movingRight )
		{
			if ( this.settled )
				super.x += 2;
			else
				super.x += 4;
		}
		else if ( this.settled )
			super.x -= 2;
		else
			super.x -= 4;

		if ( this.settled )
		{
			// Direction flips only after x has passed the limit, so it overshoots by up to one
			// step. With limit 4 and steps of 2 from homeX, x goes to +2, +4, +6 and then turns.
			if ( super.x - this.homeX > this.swayLimitSmall
					|| super.x - this.homeX < -this.swayLimitSmall )
				this.movingRight = !this.movingRight;
		}
		else if ( super.x - this.homeX > this.swayLimit
				|| super.x - this.homeX < -this.swayLimit ) this.movingRight = !this.movingRight;

		this.y -= this.riseSpeed;
		// resetY is negative, so the bubble goes fully past the top edge before it restarts.
		if ( this.y < this.resetY ) reset();
	}
}
