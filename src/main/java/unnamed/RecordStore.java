package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStoreException;

/**
 * Named string settings kept in the phone's record store, one record per key, so that they
 * outlive the application.
 */
public final class RecordStore
{
	private javax.microedition.rms.RecordStore store;

	public RecordStore(String name)
	{
		try
		{
			// true creates the store on first use, so a fresh phone starts with an empty one.
			store = javax.microedition.rms.RecordStore.openRecordStore(name, true);
		}
		catch (RecordStoreException ex)
		{
			ex.printStackTrace();
		}
	}

	/** @return The value last put under the key, or null if it was never put */
	public final String get(String key)
	{
		try
		{
			int id = find(key);
			// A key with no record reads as null, the same as a failed read.
			return id < 0 ? null : read(id)[1];
		}
		catch (RecordStoreException ex)
		{
			return null;
		}
	}

	/** Writes the value under the key, replacing the previous one */
	public final void put(String key, String value)
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// Each record holds the key, then the value; read takes them back in that order.
			out.writeUTF(key);
			out.writeUTF(value);
			byte[] data = bytes.toByteArray();

			// Replacing in place keeps one record per key; adding on every put would leave several
			// records for find to choose among.
			int id = find(key);
			if (id < 0)
			{
				store.addRecord(data, 0, data.length);
			}
			else
			{
				store.setRecord(id, data, 0, data.length);
			}
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
		catch (RecordStoreException ex)
		{
			ex.printStackTrace();
		}
	}

	/** @return The id of the record that holds the key, or -1 */
	private int find(String key) throws RecordStoreException
	{
		// No filter and no order: every record is read, so a lookup grows with the number of keys.
		RecordEnumeration records = store.enumerateRecords(null, null, false);
		try
		{
			while (records.hasNextElement())
			{
				int id = records.nextRecordId();
				if (read(id)[0].equals(key))
				{
					return id;
				}
			}
			return -1;
		}
		finally
		{
			// Releases the enumeration even when a read throws or the key is found early.
			records.destroy();
		}
	}

	/** @return The key and value of a record */
	private String[] read(int id) throws RecordStoreException
	{
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(id)));
		try
		{
			return new String[] { in.readUTF(), in.readUTF() };
		}
		catch (IOException ex)
		{
			// A record that does not parse as two strings surfaces as a store error, so get
			// returns null for it.
			throw new RecordStoreException(ex.getMessage());
		}
	}
}
