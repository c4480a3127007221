/**
 * Marks the classes that draw a part of the screen (the map, the painter, the path). They share
 * no method.
 */
public interface Renderable {
}
