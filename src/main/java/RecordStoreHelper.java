/*
 * Wraps the MIDP record store named by recordName. openStore must run first, because the add, set,
 * get and count methods use the recordStore field directly, and closeStore ends the session. Each
 * method catches the RMS exceptions, prints them and falls back to a default result.
 */
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * RMS(Record Management System)
 * 管理系统的开辟、关闭、读、写。
 *
 */
public final class RecordStoreHelper {

	public RecordStore recordStore;
	public String recordName = "r";

	public RecordStoreHelper() {
		recordStore = null;
	}

	/**
	 * 打开或创建Rcd(记录)。
	 */
	public final void openStore() {
		try {
			// The true flag creates the store when it does not exist yet.
			recordStore = RecordStore.openRecordStore(recordName, true);
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 关闭Rcd(记录)。
	 */
	public final void closeStore() {
		try {
			recordStore.closeRecordStore();
		} catch (RecordStoreNotOpenException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将新纪录写入存储空间(往需要的地址写)。
	 * @param record 字节信息
	 * @return 返回新纪录的ID, 失败时为0。
	 */
	public final int addRecord(byte[] record, int offset, int numBytes) {
		// Record IDs start at 1, so this default of 0 can never be mistaken for a real ID.
		int newRecordID = 0;
		try {
			newRecordID = recordStore.addRecord(record, offset, numBytes);
		} catch (RecordStoreNotOpenException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		return newRecordID;
	}

	/**
	 * 将字节流写入指定记录中。
	 * @param recordID 记录号
	 * @param record 字节信息
	 */
	public final void setRecord(int recordID, byte[] record, int offset, int numBytes) {
		try {
			recordStore.setRecord(recordID, record, offset, numBytes);
		} catch (RecordStoreNotOpenException e) {
			e.printStackTrace();
		} catch (InvalidRecordIDException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读出指定地址中的记录。
	 * @param recordID 记录号
	 * @return byte[] 返回数据。
	 */
	public final byte[] getRecord(int recordID) {
		// On failure the caller receives this zeroed two-byte array rather than null.
		byte record[] = new byte[2];
		try {
			record = recordStore.getRecord(recordID);
		} catch (RecordStoreNotOpenException e) {
			e.printStackTrace();
		} catch (InvalidRecordIDException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		return record;
	}

	/**
	 * 获得当前Rcd中的记录数量。
	 */
	public final byte getRecordCount() {
		byte recordCount = 0;
		try {
			// The int count is narrowed to a byte for the return value.
			recordCount = (byte) recordStore.getNumRecords();
		} catch (RecordStoreNotOpenException e) {
			e.printStackTrace();
		}
		return recordCount;
	}
}
