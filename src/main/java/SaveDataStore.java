/*
 * Keeps settings and a score list in the record store named GameData, where every record is a UTF
 * name followed by a long. The first open creates the store and adds records in order, which in a
 * new store get IDs 1 to 12: Audio, Secert, then ten NBT entries from 5000 down to 500.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public class SaveDataStore {

	static String storeName = "GameData";

	static RecordStore openStore() throws Exception {
		RecordStore store = null;
		store = tryOpenStore(storeName);
		if (store == null) {
			store = createStore(storeName);
			appendRecord(store, "Audio", 1);
			appendRecord(store, "Secert", 0);
			for (int i = 0; i < 10; i++) {
				appendRecord(store, "NBT", 500 * (10 - i));
			}
		}
		return store;
	}

	public static RecordStore tryOpenStore(String name) {
		RecordStore store = null;
		try {
			// With create set to false, a missing store throws; that is mapped to null so
			// openStore knows to build it.
			store = RecordStore.openRecordStore(name, false);
		} catch (Exception e) {
			store = null;
		}
		return store;
	}

	public static RecordStore createStore(String name) throws Exception {
		return RecordStore.openRecordStore(name, true);
	}

	public static void appendRecord(RecordStore store, String name, long value) {
		ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream();
		DataOutputStream dataOutStream = new DataOutputStream(byteOutStream);
		try {
			dataOutStream.writeUTF(name);
			dataOutStream.writeLong(value);
			byte[] b = byteOutStream.toByteArray();
			store.addRecord(b, 0, b.length);
			dataOutStream.close();
		} catch (Exception e) {
		}
	}

	static String readName(byte[] rec) {
		try {
			// Returns null for a record not in name-plus-long form; readValue returns 0 in the
			// same case.
			return new DataInputStream(new ByteArrayInputStream(rec)).readUTF();
		} catch (Exception e) {
			return null;
		}
	}

	static long readValue(byte[] rec) {
		try {
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(
					rec));
			dis.readUTF();
			return dis.readLong();
		} catch (Exception e) {
			return 0L;
		}
	}

	static void writeRecord(RecordStore store, String name, long value, int index) {
		ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream();
		DataOutputStream dataOutStream = new DataOutputStream(byteOutStream);
		try {
			dataOutStream.writeUTF(name);
			dataOutStream.writeLong(value);
			byte[] b = byteOutStream.toByteArray();
			// setRecord needs an existing record ID; a bad ID throws and is swallowed, leaving the
			// store unchanged.
			store.setRecord(index, b, 0, b.length);
			dataOutStream.close();
		} catch (Exception e) {
		}
	}

	static void insertRecord(RecordStore store, String name, long value,
			int index) {
		// Example: index 3 gives i = 5; records 4 to 11 move to 5 to 12, the old record 12 is
		// dropped, and the new entry is written at 5. Any exception ends the shift where it is,
		// silently.
		int i = index + 2;
		try {
			for (int j = 12; j > i; j--) {
				byte[] rec = store.getRecord(j - 1);
				String recordName = readName(rec);
				long recordValue = readValue(rec);
				writeRecord(store, recordName, recordValue, j);
			}
			writeRecord(store, name, value, i);
		} catch (Exception e) {
		}
	}

}
