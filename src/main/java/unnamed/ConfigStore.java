/*
 * Keeps string settings as records of the form #key#value in the record store
 * BloglinesConfiguration, and opens and closes the store on each call. getValue scans every record
 * for the #key# marker and returns the text after it, or "0" when no record matches; setValue
 * rewrites the matching records and calls addRecord when none matched. On failure, each method
 * returns the RecordStoreException message in place of the value or the empty result.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class ConfigStore
{

    private static RecordStore store;

    private ConfigStore()
    {
    }

    /**
     * Example: the record #sound#1 with key sound yields "1". When several records match, the last
     * one scanned wins.
     */
    public static String getValue(String key)
    {
        String value = "0";
        try
        {
            store = RecordStore.openRecordStore("BloglinesConfiguration", true);
            for (int index = 1; index <= store.getNumRecords(); index++)
            {
                String searchedFor = "#" + key + "#";
                String recordString = new String(store.getRecord(index));
                if (recordString.indexOf(searchedFor) >= 0)
                {
                    value = recordString.substring(recordString.indexOf(searchedFor) + searchedFor.length());
                }
            }
            store.closeRecordStore();
        } catch (RecordStoreException ex)
        {
            closeStore();
            return ex.getMessage();
        }

        return value;
    }

    public static String setValue(String key, String value)
    {
        String result = "";
        try
        {
            store = RecordStore.openRecordStore("BloglinesConfiguration", true);
            // Every record that holds the marker is rewritten; result stays empty only when none
            // was found, and that is what triggers the append.
            for (int index = 1; index <= store.getNumRecords(); index++)
            {
                String searchedFor = "#" + key + "#";
                String recordAsString = new String(store.getRecord(index));
                if (recordAsString.indexOf(searchedFor) >= 0)
                {
                    result = "#" + key + "#" + value;
                    store.setRecord(index, result.getBytes(), 0, result.getBytes().length);
                }
            }
            store.closeRecordStore();
        } catch (RecordStoreException ex)
        {
            closeStore();
            return ex.getMessage();
        }
        if (result.equals(""))
        {
            // addRecord opens the store again after this method has closed it.
            addRecord(key, value);
        }

        return "";
    }

    /** Closes the store after a failed call, so that every open is matched by a close. */
    private static void closeStore()
    {
        try
        {
            // store still refers to the last store opened; if no open has ever succeeded it is
            // null, and that exception is swallowed too.
            store.closeRecordStore();
        } catch (Exception ex)
        {
        }
    }

    private static String addRecord(String key, String value)
    {
        try
        {
            store = RecordStore.openRecordStore("BloglinesConfiguration", true);
            String concat = "#" + key + "#" + value;
            store.addRecord(concat.getBytes(), 0, concat.getBytes().length);
            store.closeRecordStore();
        } catch (RecordStoreException ex)
        {
            closeStore();
            return ex.getMessage();
        }
        return "";
    }
}
