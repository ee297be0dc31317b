import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

/**
 * One record of a record store, read and written through data streams.
 */
public class RecordFile {

	private String storeName;
	private int recordId;

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public void setRecordId(int recordId) {
		this.recordId = recordId;
	}

	/**
	 * A store or record that does not exist gives null.
	 */
	public DataInputStream getInputStream() {
		RecordStore store = SaveDataStore.tryOpenStore(storeName);
		if (store == null) {
			return null;
		}
		try {
			return new DataInputStream(new ByteArrayInputStream(store.getRecord(recordId)));
		} catch (Exception e) {
			return null;
		} finally {
			try {
				store.closeRecordStore();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Closing the stream stores its bytes in the record, set where it exists and added where not.
	 */
	public DataOutputStream getOutputStream() {
		final ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream();
		return new DataOutputStream(byteOutStream) {
			public void close() throws IOException {
				super.close();
				byte[] b = byteOutStream.toByteArray();
				try {
					RecordStore store = SaveDataStore.createStore(storeName);
					try {
						store.getRecordSize(recordId);
						store.setRecord(recordId, b, 0, b.length);
					} catch (InvalidRecordIDException e) {
						store.addRecord(b, 0, b.length);
					}
					store.closeRecordStore();
				} catch (Exception e) {
					throw new IOException(e.toString());
				}
			}
		};
	}
}
