/*
 * Keeps one string in a record store that is created on first use. send overwrites the single
 * record, and read returns it; each call opens and closes the store itself.
 */
import javax.microedition.rms.RecordStore;

/**
 * Keeps the record that GameScreen.saveScore builds, the top scores and the reached level, as the
 * one record of a record store.
 */
public final class ScoreSender
{

    private static final String storeName = "TitansScores";
    
    
    // Replaces the stored record with data.
    static void send(String data)
    {
        try
        {
            RecordStore store = RecordStore.openRecordStore(storeName, true);
            byte[] record = data.getBytes("UTF-8");
            // A new store's first record gets ID 1, so every later send overwrites that same
            // record.
            if(store.getNumRecords() == 0)
                store.addRecord(record, 0, record.length);
            else
                store.setRecord(1, record, 0, record.length);
            store.closeRecordStore();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    // The stored record, or null before the first one.
    static String read()
    {
        try
        {
            RecordStore store = RecordStore.openRecordStore(storeName, true);
            // read also gives null when the store can't be opened or read, and loadScores treats
            // that as having no record.
            String data = store.getNumRecords() == 0 ? null : new String(store.getRecord(1), "UTF-8");
            store.closeRecordStore();
            return data;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            return null;
        }
    }
}
