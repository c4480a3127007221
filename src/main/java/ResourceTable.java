/**
 * Image ids by mod: modImageIds[mod][slot] is the ImageCache id of that mod's tile image. Slot 0
 * is unused, so mod entries count their images from 1.
 */
public final class ResourceTable {
    public static final short[][] modImageIds = new short[][]{ new short[]{0, 500, 501} };
}
