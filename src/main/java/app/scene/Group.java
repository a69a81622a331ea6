package app.scene;

/**
 * This class represents a collection of layers.
 *
 * @see Layer
 */
public abstract class Group {

}
