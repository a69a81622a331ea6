package app.story;

import app.sprite.Sprite;

/**
 * An event passed between sprites: order is the hit type (0 normal attack, 1 first hit of the combo,
 * 2 skill or story), source is the sprite that sent it.
 */
public final class StoryTrigger {
    private final short order;
    private final Sprite source;

    /**
     * Creature.handleEvent acts on orders 0, 1 and 2 and ignores any other order.
     */
    public StoryTrigger(short order, Object target, Sprite source) {
        this.order = order;
        this.source = source;
    }

    public short getOrder() {
        return order;
    }

    public Sprite getSource() {
        return source;
    }
}
