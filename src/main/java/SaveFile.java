import java.io.ByteArrayOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * An RMS record store of count records, numbered 0 to count - 1. write and delete act on the
 * record chosen last with select; an empty record counts as missing.
 */
public class SaveFile {
    private final String name;
    private final int count;
    private int selected;

    public SaveFile(String name, int count) {
        this.name = name;
        this.count = count;
    }

    public void select(int record) {
        selected = record;
    }

    /**
     * Opens the store with all its records in place; a new store gets count empty ones.
     */
    private RecordStore open() throws Exception {
        RecordStore store = RecordStore.openRecordStore(name, true);
        while (store.getNumRecords() < count)
            store.addRecord(null, 0, 0);
        return store;
    }

    public boolean exists(int record) {
        try {
            RecordStore store = open();
            boolean found = store.getRecordSize(record + 1) > 0;
            store.closeRecordStore();
            return found;
        } catch (Exception e) {
            return false;
        }
    }

    public byte[] read(int record) {
        try {
            RecordStore store = open();
            byte[] data = store.getRecord(record + 1);
            store.closeRecordStore();
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    public void write(ByteArrayOutputStream out) {
        store(out.toByteArray());
    }

    public void delete() {
        store(new byte[0]);
    }

    private void store(byte[] data) {
        try {
            RecordStore store = open();
            store.setRecord(selected + 1, data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
