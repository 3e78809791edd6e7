/*
 * Wraps an MIDP RecordStore so that every record written through addRecord or writeRecord is
 * encoded. Each payload byte is XORed with a key derived from system properties, and a 5-byte XOR
 * checksum of the encoded bytes is appended. decodeRecord and readRecord verify that checksum over
 * the stored bytes first, then reverse the XOR, which is its own inverse. The key is computed once
 * and cached in a static field shared by all instances.
 */
package unnamed;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordListener;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SaveStore {

    private RecordStore store;
    private static byte[] deviceKey = null;

    /**
     * Instances are made only through the static open methods.
     */
    private SaveStore(RecordStore store) {
        this.store = store;
    }

    public static SaveStore open(String name, boolean create) throws RecordStoreException {
        return new SaveStore(RecordStore.openRecordStore(name, create));
    }

    /**
     * Arguments go straight to the four-argument openRecordStore, which takes the create flag,
     * auth mode and writable flag in that order.
     */
    public static SaveStore openWithMode(String name, boolean readMode, int mode, boolean writeMode) throws RecordStoreException {
        return new SaveStore(RecordStore.openRecordStore(name, readMode, mode, writeMode));
    }

    /**
     * Opens a record store belonging to another suite, named by vendor and suite name.
     */
    private static SaveStore openNamed(String name, String vendor, String id) throws RecordStoreException {
        return new SaveStore(RecordStore.openRecordStore(name, vendor, id));
    }

    public final void close() throws RecordStoreException {
        this.store.closeRecordStore();
    }

    private static void delete(String name) throws RecordStoreException {
        RecordStore.deleteRecordStore(name);
    }

    private void setMode(int mode, boolean exclusive) throws RecordStoreException {
        this.store.setMode(mode, exclusive);
    }

    private static String[] listStores() {
        return RecordStore.listRecordStores();
    }

    private String getName() throws RecordStoreException {
        return this.store.getName();
    }

    private static byte[] loadDeviceKey() {
        if (deviceKey != null) {
            return deviceKey;
        }
        // Only properties that return non-null contribute, appended to the string in this order.
        String[] props = new String[]{"Platform", "microedition.platform", "phone.imei", "com.nokia.imei", "com.nokia.mid.imei", "com.sonyericsson.imei", "com.samsung.imei"};
        String v = "";
        for (int i = 0; i < props.length; i++) {
            String prop;
            if ((prop = System.getProperty(props[i])) != null) {
                v = new StringBuffer(String.valueOf(v)).append(prop).toString();
            }
        }
        // Seed of the device key (placeholder value)
        byte[] key = new byte[]{0, 0, 0, 0, 0, 0};
        byte[] bytes = v.getBytes();
        // Every byte of the collected string is XORed into every key byte.
        for (int i = 0; i < bytes.length; i++) {
            for (int j = 0; j < key.length; j++) {
                key[j] = (byte) (key[j] ^ bytes[i]);
            }
        }
        // Cached statically, so all stores in the run share one key.
        deviceKey = key;
        return key;
    }

    private int getVersion() throws RecordStoreException {
        return this.store.getVersion();
    }

    public final int getNumRecords() throws RecordStoreException {
        return this.store.getNumRecords();
    }

    private int getSize() throws RecordStoreException {
        return this.store.getSize();
    }

    public final int getSizeAvailable() throws RecordStoreException {
        return this.store.getSizeAvailable();
    }

    private long getLastModified() throws RecordStoreException {
        return this.store.getLastModified();
    }

    private void addListener(RecordListener listener) {
        this.store.addRecordListener(listener);
    }

    private void removeListener(RecordListener listener) {
        this.store.removeRecordListener(listener);
    }

    private int getNextRecordId() throws RecordStoreException {
        return this.store.getNextRecordID();
    }

    /**
     * Returns the record id that the underlying store assigns.
     */
    public final int addRecord(byte[] data, int offset, int length) throws RecordStoreException {
        byte[] encoded = encode(data, offset, length);
        return store.addRecord(encoded, 0, encoded.length);
    }

    // XORs the payload with the device key and appends a 5-byte checksum.
    private static byte[] encode(byte[] data, int offset, int length) {
        // Room for the payload plus the five checksum bytes; an empty payload stores just the
        // initial checksum.
        byte[] buffer = new byte[length + 5];
        System.arraycopy(data, offset, buffer, 0, length);
        byte[] key = loadDeviceKey();
        byte[] checksum = new byte[]{5, 2, 3, 4, 1};
        int keyLen = key.length;
        // Byte i is XORed with key bytes 0 through i mod keyLen; with a 6-byte key, byte 8 gets
        // key[0], key[1] and key[2].
        for (int i = 0; i < length; i++) {
            int ki = i % keyLen;
            for (int k = 0; k <= ki; k++) {
                buffer[i] = (byte) (buffer[i] ^ key[k]);
            }
            // The checksum folds in the encoded byte, so decodeRecord can verify a record before
            // decoding it.
            checksum[i % 5] = (byte) (checksum[i % 5] ^ buffer[i]);
        }

        System.arraycopy(checksum, 0, buffer, length, 5);
        return buffer;
    }

    private void deleteRecord(int recordId) throws RecordStoreException {
        this.store.deleteRecord(recordId);
    }

    public final int getRecordPayloadSize(int recordId) throws RecordStoreException {
        // Records shorter than the 5-byte checksum keep their raw size.
        int size = this.store.getRecordSize(recordId);
        if (size >= 5) {
            size -= 5;
        }
        return size;
    }

    public final int readRecord(int recordId, byte[] buffer, int offset) throws RecordStoreException {
        byte[] decoded;
        // A record that fails its checksum is reported as a store error.
        if ((decoded = this.decodeRecord(recordId)) == null) {
            throw new RecordStoreException("checksum");
        }
        // Example: a 10-byte buffer, offset 4 and an 8-byte payload copy 6 bytes and return 6.
        int length = decoded.length;
        // Copies at most what fits in buffer from offset on.
        if (offset + length > buffer.length) {
            length = buffer.length - offset;
        }
        System.arraycopy(decoded, 0, buffer, offset, length);
        return length;
    }

    // Returns null when the record is missing or its checksum does not match.
    public final byte[] decodeRecord(int record) throws RecordStoreException {
        byte[] raw;
        if ((raw = this.store.getRecord(record)) == null) {
            return null;
        }
        byte[] key = loadDeviceKey();
        byte[] checksum = new byte[]{5, 2, 3, 4, 1};
        int payloadLen = raw.length - 5;
        // Recomputes the checksum over the stored bytes in the same order as encode.
        for (int i = 0; i < payloadLen; ++i) {
            checksum[i % 5] = (byte) (checksum[i % 5] ^ raw[i]);
        }
        for (int i = 0; i < 5; ++i) {
            if (raw[i + payloadLen] != checksum[i]) {
                return null;
            }
        }
        int keyLen = key.length;
        // Applying the same cumulative key pattern again restores the original bytes in place
        // within raw.
        for (int i = 0; i < payloadLen; ++i) {
            int ki = i % keyLen;
            for (int k = 0; k <= ki; ++k) {
                raw[i] = (byte) (raw[i] ^ key[k]);
            }
        }
        byte[] result = new byte[payloadLen];
        System.arraycopy(raw, 0, result, 0, payloadLen);
        return result;
    }

    /**
     * Replaces the existing record with the newly encoded form, checksum included.
     */
    public final void writeRecord(int recordId, byte[] data, int offset, int length) throws RecordStoreException {
        byte[] encoded = encode(data, offset, length);
        this.store.setRecord(recordId, encoded, 0, encoded.length);
    }

    private RecordEnumeration enumerate(RecordFilter filter, RecordComparator comparator, boolean keepUpdated) throws RecordStoreException {
        return this.store.enumerateRecords(filter, comparator, keepUpdated);
    }
}
