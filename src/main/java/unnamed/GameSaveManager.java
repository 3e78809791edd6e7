/*
 * Stores one PaymentInfo record per store and reads it back. The store name is built from four
 * strings and a slot index. loadRecord decodes record 1 and sets the shared static version field.
 * saveRecord writes the same field layout, but only when version holds 30. In practice this means
 * a load that read a version-30 record, or an outside assignment of version, must come before any
 * save. Both methods read or write the full layout only when waitCount is below slotIndex;
 * otherwise the record holds just waitCount.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class GameSaveManager {
    
    /**
     * Format version taken from the last full record that loadRecord read; saveRecord refuses to
     * write unless it holds 30.
     */
    public static int version;

    /**
     * Returns null when the store cannot be opened, holds no record, or carries a version other
     * than 30; otherwise it decodes record 1 in the same field order that saveRecord writes.
     */
    public static PaymentInfo loadRecord(String param1, String param2, String param3, String param4, int slotIndex) {
        SaveStore store = openStore(param1, param2, param3, param4, slotIndex);
        if (store == null) {
            return null;
        }
        
        try {
            if (store.getNumRecords() == 0) {
                store.close();
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        
        try {
            ByteArrayInputStream byteIn = null;
            DataInputStream in = null;
            PaymentInfo paymentInfo = null;
            
            // The buffer is sized by the payload, and the byte count that readRecord returns
            // bounds the stream, so only bytes actually read are decoded.
            byte[] buffer = new byte[store.getRecordPayloadSize(1)];
            byteIn = new ByteArrayInputStream(buffer, 0, store.readRecord(1, buffer, 0));
            in = new DataInputStream(byteIn);
            
            paymentInfo = new PaymentInfo();
            paymentInfo.waitCount = in.readInt();
            
            // The remaining fields are present only when waitCount is below slotIndex and the
            // record is longer than the 4-byte waitCount. Example: with slotIndex 3 and waitCount
            // 5, the result holds just waitCount, and version keeps its previous value.
            if (paymentInfo.waitCount < slotIndex && buffer.length > 4) {
                version = in.readInt();
                // A mismatched version ends the load with null, but version keeps the mismatched
                // value, so a later saveRecord throws.
                if (version != 30) {
                    in.close();
                    store.close();
                    return null;
                }
                
                paymentInfo.chargePrice = in.readInt();
                paymentInfo.chargeNumber = in.readUTF();
                paymentInfo.chargeContent = in.readUTF();
                paymentInfo.reminder = in.readUTF();
                paymentInfo.chargeCount = in.readInt();
                paymentInfo.freeNumber = in.readUTF();
                paymentInfo.freeContent = in.readUTF();
                paymentInfo.chargeAsFree = in.readBoolean();
                paymentInfo.maxCount = in.readInt();
                paymentInfo.createdAt = in.readLong();
            }
            
            byteIn.close();
            in.close();
            
            return paymentInfo;
            
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Writes waitCount, then the other fields under the same waitCount < slotIndex test that
     * loadRecord uses, so what is written matches what is read.
     */
    public static void saveRecord(PaymentInfo paymentInfo, String param1, 
                                   String param2, String param3, String param4, int slotIndex) {
        try {
            // When version is not 30, a bare Exception is raised, caught by the outer Throwable
            // handler and rethrown through sneakyThrow, so a checked Exception reaches the caller
            // undeclared.
            if (version != 30) {
                throw new Exception();
            }
            
            SaveStore store = openStore(param1, param2, param3, param4, slotIndex);
            if (store == null) {
                return;
            }
            
            try {
                ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(byteOut);
                
                out.writeInt(paymentInfo.waitCount);
                
                if (paymentInfo.waitCount < slotIndex) {
                    out.writeInt(version);
                    out.writeInt(paymentInfo.chargePrice);
                    out.writeUTF(paymentInfo.chargeNumber);
                    out.writeUTF(paymentInfo.chargeContent);
                    out.writeUTF(paymentInfo.reminder);
                    out.writeInt(paymentInfo.chargeCount);
                    out.writeUTF(paymentInfo.freeNumber);
                    out.writeUTF(paymentInfo.freeContent);
                    out.writeBoolean(paymentInfo.chargeAsFree);
                    out.writeInt(paymentInfo.maxCount);
                    out.writeLong(paymentInfo.createdAt);
                }
                
                byte[] dataBuffer = byteOut.toByteArray();
                
                // Adds the record on the first save and overwrites record 1 after that, so the
                // store keeps one record at the ID loadRecord reads.
                if (store.getNumRecords() == 0) {
                    store.addRecord(dataBuffer, 0, dataBuffer.length);
                } else {
                    store.writeRecord(1, dataBuffer, 0, dataBuffer.length);
                }
                
            } catch (Exception e) {
                try {
                    store.close();
                } catch (RecordStoreNotOpenException e1) {
                    e1.printStackTrace();
                } catch (RecordStoreException e1) {
                    e1.printStackTrace();
                }
            } finally {
                try {
                    store.close();
                } catch (RecordStoreNotOpenException e) {
                    e.printStackTrace();
                } catch (RecordStoreException e) {
                    e.printStackTrace();
                }
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
    
    /**
     * Prints the trace and returns null when naming or opening throws; both callers treat null as
     * "no save".
     */
    private static SaveStore openStore(String param1, String param2, String param3, String param4, int slotIndex) {
        SaveStore store = null;
        try {
            String fileName;
            
            // An absent or empty param3 becomes "00" before the name is built.
            if (param3 == null || param3.length() == 0) {
                param3 = "00";
            }
            if (param4 != null && param4.length() != 0) {
            }
            fileName = buildStoreName(param1, param2, param3, param4, slotIndex);
            store = SaveStore.openWithMode(fileName, true, 1, true);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return store;
    }
    
    private static String buildStoreName(String prefix, String param2, String param3, String param4, int slotIndex) {
        String name;
        
        if (param3 == null || param3.length() == 0) {
            param3 = "00";
        }
        
        if (param4 != null && param4.length() != 0) {
        }
        
        // Example: prefix "a", param2 "b", an empty param3 and slotIndex 2 give "dcnab002".
        name = "dcn" + prefix + param2 + param3 + slotIndex;
        return name;
    }
}
