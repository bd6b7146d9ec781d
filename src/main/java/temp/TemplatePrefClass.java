/*
 * Keeps the language, the ask-language flag, the music switch and five scores with times for each
 * of eight game types. They move to and from record 1 of the record store as one DataOutputStream
 * record. load reads and toBytes writes the fields in the same order, and the record layout
 * depends on that order.
 */
package temp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import unnamed.SolitaireCanvas;

/**
 * The preferences: language, music and the high scores of the eight games.
 * They live in record 1 of the game's record store; records 2..9 hold the
 * saved game of each type (one 0 byte when there is none).
 */
public class TemplatePrefClass
{
    /**
     * Static, so it can be read through the class without the instance.
     */
    public static int language = 0;
    public boolean askLanguage = true;
    public boolean musicOn;
    public int[][] scores = new int[8][5];
    public String[][] times = new String[8][5];

    /**
     * 999 and "00:00" fill every score slot that holds no result yet.
     */
    public TemplatePrefClass() {
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 5; j++) {
                scores[i][j] = 999;
                times[i][j] = "00:00";
            }
        }
    }

    public final void load() {
        try {
            RecordStore store = RecordStore.openRecordStore(SolitaireCanvas.recordStoreName, true);
            try {
                // A new store: record 1 gets the defaults and records 2 to 9 get one zero byte
                // each, so setRecord(1, ...) in save and later use of the saved-game records find
                // their ids present.
                if (store.getNumRecords() == 0) {
                    byte[] record = toBytes();
                    store.addRecord(record, 0, record.length);
                    for (int i = 2; i <= 9; i++) {
                        store.addRecord(new byte[1], 0, 1);
                    }
                    return;
                }
                // Read in the exact order toBytes writes. A failure part way leaves the fields
                // read so far changed and the rest at their defaults.
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                language = in.readInt();
                askLanguage = in.readBoolean();
                musicOn = in.readBoolean();
                for (int i = 0; i < 8; i++) {
                    for (int j = 0; j < 5; j++) {
                        scores[i][j] = in.readInt();
                        times[i][j] = in.readUTF();
                    }
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void save() {
        try {
            RecordStore store = RecordStore.openRecordStore(SolitaireCanvas.recordStoreName, true);
            try {
                byte[] record = toBytes();
                // Only record 1 is rewritten; the saved-game records stay as they are.
                store.setRecord(1, record, 0, record.length);
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private byte[] toBytes() throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(language);
        out.writeBoolean(askLanguage);
        out.writeBoolean(musicOn);
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 5; j++) {
                out.writeInt(scores[i][j]);
                out.writeUTF(times[i][j]);
            }
        }
        return bytes.toByteArray();
    }
}
