/*
 * Reads and writes typed values in MIDP record stores, one value per record, addressed by store
 * name and record ID. Each call opens the store, does one get or set, and closes it in a finally
 * block through closeStore, so no store stays open between calls. Single values are stored as
 * decimal text and parsed back, while int and short arrays are packed as big-endian bytes. A
 * record must therefore be read with the reader that matches the writer that made it. Readers
 * never create a store and return the caller's default on any exception. Writers create the store
 * if needed and discard every failure.
 */
package app.data;

import javax.microedition.rms.RecordStore;

public class RecordStoreUtil {

    /**
     * The null check covers calls whose open failed. Close errors are discarded so that they
     * cannot replace the value being returned from the finally block.
     */
    private static void closeStore(RecordStore recordStore) {
        try {
            if (recordStore != null) {
                recordStore.closeRecordStore();
            }
        } catch (Exception ignored) {}
    }

    /**
     * The store is opened with createIfNecessary false, so a missing store counts as having no
     * records rather than being created.
     */
    public static boolean hasRecords(String storeName) {
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore(storeName, false);
            return recordStore.getNumRecords() > 0;
        } catch (Exception e) {
            return false;
        } finally {
            closeStore(recordStore);
        }
    }

    public static int[] readInts(String storeName, int[] defaultInts, int recordId) {
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore(storeName, false);
            byte[] recordBytes = recordStore.getRecord(recordId);
            // Bytes past a multiple of four are ignored, so a 6-byte record gives one int.
            // getRecord returns null for an empty record, which throws here and falls back to
            // defaultInts.
            int[] ints = new int[recordBytes.length / 4];

            for (int intIndex = 0; intIndex < ints.length; intIndex++) {
                for (int byteIndex = 0; byteIndex < 4; byteIndex++) {
                    // Big-endian: byte 0 fills bits 31..24, so 00 00 01 02 gives 258. Masking with
                    // 0xff stops a negative byte from sign-extending over the higher bits.
                    int currentByte = (recordBytes[intIndex * 4 + byteIndex] & 0xff) << (24 - byteIndex * 8);
                    ints[intIndex] |= currentByte;
                }
            }

            return ints;
        } catch (Exception e) {
            return defaultInts;
        } finally {
            closeStore(recordStore);
        }
    }

    public static short[] readShorts(String storeName, short[] defaultShorts, int recordId) {
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore(storeName, false);
            byte[] recordBytes = recordStore.getRecord(recordId);
            short[] shorts = new short[recordBytes.length / 2];

            for (int shortIndex = 0; shortIndex < shorts.length; shortIndex++) {
                for (int byteIndex = 0; byteIndex < 2; byteIndex++) {
                    // The first byte is shifted left by 8 and the second by 0. The compound |=
                    // narrows the result to short, so FF FE reads back as -2.
                    int currentByte = (recordBytes[shortIndex * 2 + byteIndex] & 0xff) << (8 - byteIndex * 8);
                    shorts[shortIndex] |= currentByte;
                }
            }

            return shorts;
        } catch (Exception e) {
            return defaultShorts;
        } finally {
            closeStore(recordStore);
        }
    }

    public static byte[] readBytes(String storeName, byte[] defaultBytes, int recordId) {
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore(storeName, false);
            // Unlike the other readers, this one returns an empty record as null rather than as
            // defaultBytes, because getRecord does not throw for it.
            return recordStore.getRecord(recordId);
        } catch (Exception e) {
            return defaultBytes;
        } finally {
            closeStore(recordStore);
        }
    }

    public static String readString(String storeName, String defaultString, int recordId) {
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore(storeName, false);
            // Decodes with the platform default encoding, which matches writeString's getBytes().
            // An empty record yields null, which makes the String constructor throw and return
            // defaultString.
            return new String(recordStore.getRecord(recordId));
        } catch (Exception e) {
            return defaultString;
        } finally {
            closeStore(recordStore);
        }
    }

    public static long readLong(String storeName, long defaultLong, int recordId) {
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore(storeName, false);
            // The record must hold decimal text as written by writeLong. A non-numeric or empty
            // record yields defaultLong.
            return Long.parseLong(new String(recordStore.getRecord(recordId)));
        } catch (Exception e) {
            return defaultLong;
        } finally {
            closeStore(recordStore);
        }
    }

    public static int readInt(String storeName, int defaultInt, int recordId) {
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore(storeName, false);
            // A record written by writeInts holds raw bytes, so parsing it here fails and returns
            // defaultInt.
            return Integer.parseInt(new String(recordStore.getRecord(recordId)));
        } catch (Exception e) {
            return defaultInt;
        } finally {
            closeStore(recordStore);
        }
    }

    public static short readShort(String storeName, short defaultShort, int recordId) {
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore(storeName, false);
            // Values outside the short range are rejected, so "40000" returns defaultShort.
            return Short.parseShort(new String(recordStore.getRecord(recordId)));
        } catch (Exception e) {
            return defaultShort;
        } finally {
            closeStore(recordStore);
        }
    }

    public static byte readByte(String storeName, byte defaultByte, int recordId) {
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore(storeName, false);
            // Byte.parseByte accepts only -128..127, so "100" parses but "200" returns
            // defaultByte.
            return Byte.parseByte(new String(recordStore.getRecord(recordId)));
        } catch (Exception e) {
            return defaultByte;
        } finally {
            closeStore(recordStore);
        }
    }

    public static void writeInts(String storeName, int[] ints, int recordId) {
        RecordStore recordStore = null;
        // Each int takes four bytes, so n ints become a 4n-byte record, and an empty array writes
        // a zero-length record.
        byte[] intBytes = new byte[ints.length * 4];

        for (int intIndex = 0; intIndex < ints.length; intIndex++) {
            for (int byteIndex = 0; byteIndex < 4; byteIndex++) {
                // Shifting left by 8 times byteIndex moves the wanted byte to the top, and >>> 24
                // brings it back down, most significant byte first. So 258 becomes 00 00 01 02,
                // which readInts turns back into 258.
                intBytes[intIndex * 4 + byteIndex] |= (ints[intIndex] << (byteIndex * 8)) >>> 24;
            }
        }

        try {
            recordStore = RecordStore.openRecordStore(storeName, true);
            // Record IDs start at 1 and rise by one for each added record. In an empty store,
            // recordId 3 gets empty records 1 and 2 and then the data as 3. This lines up only
            // while the record count equals the highest ID.
            if (recordStore.getNumRecords() < recordId) {
                // Pad with empty records so the new record lands on recordId
                for (int i = recordStore.getNumRecords(); i < recordId - 1; i++) {
                    recordStore.addRecord(null, 0, 0);
                }
                recordStore.addRecord(intBytes, 0, intBytes.length);
            } else {
                // setRecord replaces the whole record. An ID that is not in the store throws, and
                // nothing is written.
                recordStore.setRecord(recordId, intBytes, 0, intBytes.length);
            }
        } catch (Exception ignored) {
        } finally {
            closeStore(recordStore);
        }
    }

    public static void writeShorts(String storeName, short[] shorts, int recordId) {
        RecordStore recordStore = null;
        byte[] shortBytes = new byte[shorts.length * 2];

        for (int shortIndex = 0; shortIndex < shorts.length; shortIndex++) {
            for (int byteIndex = 0; byteIndex < 2; byteIndex++) {
                // The short is widened to int with its sign and shifted, and >>> 8 leaves the
                // wanted byte in the low 8 bits, which the byte cast keeps. So 0x0102 gives 01 02
                // and -2 gives FF FE.
                shortBytes[shortIndex * 2 + byteIndex] |= (shorts[shortIndex] << (byteIndex * 8)) >>> 8;
            }
        }

        try {
            recordStore = RecordStore.openRecordStore(storeName, true);
            if (recordStore.getNumRecords() < recordId) {
                // Pad with empty records so the new record lands on recordId
                for (int i = recordStore.getNumRecords(); i < recordId - 1; i++) {
                    recordStore.addRecord(null, 0, 0);
                }
                recordStore.addRecord(shortBytes, 0, shortBytes.length);
            } else {
                recordStore.setRecord(recordId, shortBytes, 0, shortBytes.length);
            }
        } catch (Exception ignored) {
        } finally {
            closeStore(recordStore);
        }
    }

    public static void writeBytes(String storeName, byte[] bytes, int recordId) {
        RecordStore recordStore = null;
        // A null array is stored as a zero-length record, which readBytes later returns as null.
        if (bytes == null) bytes = new byte[0];
        try {
            recordStore = RecordStore.openRecordStore(storeName, true);
            if (recordStore.getNumRecords() < recordId) {
                // Pad with empty records so the new record lands on recordId
                for (int i = recordStore.getNumRecords(); i < recordId - 1; i++) {
                    recordStore.addRecord(null, 0, 0);
                }
                recordStore.addRecord(bytes, 0, bytes.length);
            } else {
                recordStore.setRecord(recordId, bytes, 0, bytes.length);
            }
        } catch (Exception ignored) {
        } finally {
            closeStore(recordStore);
        }
    }

    public static void writeString(String storeName, String string, int recordId) {
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore(storeName, true);
            if (recordStore.getNumRecords() < recordId) {
                // Pad with empty records so the new record lands on recordId
                for (int i = recordStore.getNumRecords(); i < recordId - 1; i++) {
                    recordStore.addRecord(null, 0, 0);
                }
                // getBytes uses the platform default encoding, the same one readString decodes
                // with. A null string throws here and is ignored, so no data record is added.
                recordStore.addRecord(string.getBytes(), 0, string.getBytes().length);
            } else {
                recordStore.setRecord(recordId, string.getBytes(), 0, string.getBytes().length);
            }
        } catch (Exception ignored) {
        } finally {
            closeStore(recordStore);
        }
    }

    public static void writeLong(String storeName, long longValue, int recordId) {
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore(storeName, true);
            if (recordStore.getNumRecords() < recordId) {
                // Pad with empty records so the new record lands on recordId
                for (int i = recordStore.getNumRecords(); i < recordId - 1; i++) {
                    recordStore.addRecord(null, 0, 0);
                }
                // The value is stored as decimal text, so -42 becomes the bytes of "-42", which
                // readLong parses back.
                recordStore.addRecord(("" + longValue).getBytes(), 0, ("" + longValue).getBytes().length);
            } else {
                recordStore.setRecord(recordId, ("" + longValue).getBytes(), 0, ("" + longValue).getBytes().length);
            }
        } catch (Exception ignored) {
        } finally {
            closeStore(recordStore);
        }
    }

    public static void writeInt(String storeName, int intValue, int recordId) {
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore(storeName, true);
            if (recordStore.getNumRecords() < recordId) {
                // Pad with empty records so the new record lands on recordId
                for (int i = recordStore.getNumRecords(); i < recordId - 1; i++) {
                    recordStore.addRecord(null, 0, 0);
                }
                // This is the text form, not the binary layout of writeInts, so readInt is the
                // reader that can parse it.
                recordStore.addRecord(("" + intValue).getBytes(), 0, ("" + intValue).getBytes().length);
            } else {
                recordStore.setRecord(recordId, ("" + intValue).getBytes(), 0, ("" + intValue).getBytes().length);
            }
        } catch (Exception ignored) {
        } finally {
            closeStore(recordStore);
        }
    }

    public static void writeShort(String storeName, short shortValue, int recordId) {
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore(storeName, true);
            if (recordStore.getNumRecords() < recordId) {
                // Pad with empty records so the new record lands on recordId
                for (int i = recordStore.getNumRecords(); i < recordId - 1; i++) {
                    recordStore.addRecord(null, 0, 0);
                }
                recordStore.addRecord(("" + shortValue).getBytes(), 0, ("" + shortValue).getBytes().length);
            } else {
                recordStore.setRecord(recordId, ("" + shortValue).getBytes(), 0, ("" + shortValue).getBytes().length);
            }
        } catch (Exception ignored) {
        } finally {
            closeStore(recordStore);
        }
    }

    public static void writeByte(String storeName, byte byteValue, int recordId) {
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore(storeName, true);
            if (recordStore.getNumRecords() < recordId) {
                // Pad with empty records so the new record lands on recordId
                for (int i = recordStore.getNumRecords(); i < recordId - 1; i++) {
                    recordStore.addRecord(null, 0, 0);
                }
                // MusicPlayer.setVolume saves its volume through this method in record 1 of
                // "musicVol", so 75 becomes "75".
                recordStore.addRecord(("" + byteValue).getBytes(), 0, ("" + byteValue).getBytes().length);
            } else {
                recordStore.setRecord(recordId, ("" + byteValue).getBytes(), 0, ("" + byteValue).getBytes().length);
            }
        } catch (Exception ignored) {
        } finally {
            closeStore(recordStore);
        }
    }
}
