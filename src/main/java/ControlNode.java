/**
 * A node of the input chain. TouchControl hands every key and pointer event on to its parent node
 * through these methods.
 */
public interface ControlNode {
    void reset();

    void pressKey(int keyCode);

    void releaseKey(int keyCode);

    void setActive(boolean active);

    void setPointer(int x, int y);

    void setDrag(int x, int y);

    void setRelease(int x, int y);
}
