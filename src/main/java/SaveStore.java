/** GameScreen's name for SaveFile (GameScreen is another version of the main screen, built but not started). */
public final class SaveStore extends SaveFile {
    public SaveStore(String name, int count) {
        super(name, count);
    }

    public boolean hasRecord(int index) {
        return exists(index);
    }

    public byte[] readRecord(int index) {
        return read(index);
    }

    public void flush() {
        delete();
    }
}
