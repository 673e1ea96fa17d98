/*
 * Keeps named binary records in one RMS record store: record 1 is an index of names, and the name
 * at list position k lives in record k+2. open loads the index, read returns a stream over a
 * stored record, and write hands out an in-memory stream whose bytes reach the store only when
 * commit is called with the same name. One shared instance is reached through getInstance.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public final class RecordStorage {
	
	private String storeName;
	private Vector  recordNames = new Vector(2);
	/**
	 * Buffers handed out by write, keyed by name, waiting for commit.
	 */
	private Hashtable pendingWrites = new Hashtable();
	
	
	private static final RecordStorage INSTANCE = new RecordStorage();
	
    public static RecordStorage getInstance() {
		return INSTANCE;
	}

    private RecordStorage() {}
   
    public final void open(String storeName) {
		this.storeName = storeName;
		
		RecordStore store = null;
		try {
			// The store is opened without creating it; if it or record 1 is missing, the exception
			// is swallowed and the name list stays as it was.
			store = RecordStore.openRecordStore(storeName, false);
			DataInputStream di = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
			
			// The index begins with the name count in one byte, read unsigned, so it can describe
			// at most 255 names.
			int sz = di.readUnsignedByte();
			
			while (sz > 0) {
				--sz;
				recordNames.addElement(di.readUTF());
			}
			
			di.close();
			store.closeRecordStore();
		} catch (Exception e) {
			if (store != null) {
				try {
					store.closeRecordStore();
				} catch (Exception closed) {
				}
			}
		}
	}
	
	public final DataInputStream read(String name) {
		try {
			// An unknown name throws an exception carrying the name; it, like any store error,
			// reaches the caller unchecked through sneakyThrow.
			if (!recordNames.contains(name)) {
				throw new Exception(name + " 记录不存在");
			}
			final RecordStore store = RecordStore.openRecordStore(storeName, false);
			final byte[] buffer;
			try {
				buffer = store.getRecord(recordNames.indexOf(name) + 2);
			} finally {
				// The store is closed before the stream is built; the stream reads from the bytes
				// already fetched.
				store.closeRecordStore();
			}
			return new DataInputStream(new ByteArrayInputStream(buffer));
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}
	
	public final DataOutputStream write(String name, boolean replace) {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		
		// A second write for the same name before commit replaces the pending buffer.
		pendingWrites.put(name, out);
		
		return new DataOutputStream(out);
	}
	
	public final void commit(String name) {
		// Without a pending write for this name, commit does nothing.
		if (pendingWrites.containsKey(name)) {
			final ByteArrayOutputStream out = (ByteArrayOutputStream)pendingWrites.get(name);
			pendingWrites.remove(name);
			final byte[] buffer = out.toByteArray();
			RecordStore store = null;
			int id = recordNames.indexOf(name) + 2;
			try {
				store = RecordStore.openRecordStore(storeName, true);
				
				// A new name is appended, the index is rewritten into record 1, added if the store
				// is empty, and the data is added as the next record.
				if (id < 2) {
					
					recordNames.addElement(name);
					
					// out can be reset and reused for the index because its data was already
					// copied into buffer.
					out.reset();
					final DataOutputStream dos = new DataOutputStream(out);
					 
					dos.writeByte(recordNames.size());
					for (int i = 0; i < recordNames.size(); i++) {
						dos.writeUTF((String)recordNames.elementAt(i));
					}
					dos.close();
					
					final byte[] array = out.toByteArray();
					if (store.getNumRecords() < 1) {
						store.addRecord(array, 0, array.length);
					} else {
						store.setRecord(1, array, 0, array.length);
					}
					
					store.addRecord(buffer, 0, buffer.length);
				} else {
					store.setRecord(id, buffer, 0, buffer.length);

				}
				
				store.closeRecordStore();
			} catch (Throwable e) {
				// A failed write (a full store) takes a new name back out of the name list, so the
				// ids still follow it, and closes the store.
				if (id < 2) {
					recordNames.removeElement(name);
				}
				if (store != null) {
					try {
						store.closeRecordStore();
					} catch (Throwable closed) {
					}
				}
				throw sneakyThrow(e);
			}
		}
	}

	// 不声明受检异常而原样抛出
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked, so the original throwable is thrown as is; the
		// RuntimeException return type lets callers write throw sneakyThrow(e).
		throw (T) thrown;
	}
}
