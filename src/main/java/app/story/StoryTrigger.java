package app.story;

import app.sprite.Sprite;

/**
 * 精灵之间传递的事件：order为命中类型（0 普通攻击，1 连击第一击，2 技能或剧情），source为发出者
 */
public final class StoryTrigger {
	private final short order;
	private final Sprite source;

	public StoryTrigger(short order, Object target, Sprite source) {
		this.order = order;
		this.source = source;
	}

	public short getOrder() {
		return order;
	}

	public Sprite getDialog() {
		return source;
	}
}
