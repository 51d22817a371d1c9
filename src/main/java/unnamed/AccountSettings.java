/*
 * Persists the account user, password, country index and phone as one record in the "mimsetup"
 * record store. getInstance returns a fresh object whose constructor loads the first enumerated
 * record, if there is one. save writes the fields back, adding a record when none was loaded and
 * overwriting the loaded one otherwise. The record holds five strings in fixed order (record id,
 * user, password, country index, phone), the numbers as decimal text, each as a one-byte length
 * followed by its bytes, so readString and writeString must stay in step. Store errors are caught
 * silently, leaving null strings, index 0 and id -1.
 */
package unnamed;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class AccountSettings {

    public String user = null;
    public String password = null;
    public int countryIndex;
    public String phone;
    /**
     * -1 means no record was loaded, which makes save add a record instead of overwriting one.
     */
    private int recordId;
    private int readOffset;

    private AccountSettings() {
        this.recordId = -1;
        try {
            RecordStore recordStore;
            // Opening with create set to true makes an empty store on first run; an empty
            // enumeration leaves every field at its default.
            RecordEnumeration records = ( recordStore = RecordStore.openRecordStore( "mimsetup",  true ) ).enumerateRecords( null, null, false );
            try {
                byte[] data;
                if(( records != null ) && records.hasNextElement() && ( ( data = records.nextRecord() ) != null ) ) {
                    this.readOffset = 0;
                    // The id stored inside the record is read back so that a later save overwrites
                    // this same record.
                    this.recordId = Integer.valueOf( readString( data ));
                    this.user = readString( data );
                    this.password = readString( data );
                    this.countryIndex =  Integer.valueOf( readString( data ));
                    this.phone = readString( data );
                }
            }
            catch ( InvalidRecordIDException ex ) {}
            recordStore.closeRecordStore();
        }
        catch ( RecordStoreNotOpenException ex ) {}
        catch ( RecordStoreNotFoundException ex ) {}
        catch ( RecordStoreException ex ) {}
    }

    public static AccountSettings getInstance() {
        return new AccountSettings();
    }

    public final void save() {
        try {
            RecordStore recordStore;
            boolean createRecord = false;
            recordStore = RecordStore.openRecordStore("mimsetup", true);
            if (this.recordId == -1) {
                // getNextRecordID is the id that the following addRecord assigns, so the id
                // written inside the record matches its real id.
                this.recordId = recordStore.getNextRecordID();
                createRecord = true;
            }
            // Five length prefixes plus room for the record id digits
            int recordSize = 8;
            if (this.user != null && this.user.length() > 0) {
                recordSize += this.user.getBytes().length;
            }
            if (this.password != null && this.password.length() > 0) {
                recordSize += this.password.getBytes().length;
            }
            if (String.valueOf(this.countryIndex) != null && String.valueOf(this.countryIndex).length() > 0) {
                recordSize += String.valueOf(this.countryIndex).getBytes().length;
            }
            if (this.phone != null && this.phone.length() > 0) {
                recordSize += this.phone.getBytes().length;
            }
            byte[] records = new byte[recordSize];
            int offset = 0;
            // Example: id 3, user "a@b", password "pw", country 1 and phone null write 2+4+3+2+1 =
            // 12 bytes into a 14-byte buffer; reading stops after the fifth field, so the trailing
            // zero bytes are never read.
            offset = writeString(String.valueOf(this.recordId), records, 0);
            offset = writeString(this.user, records, offset);
            offset = writeString(this.password, records, offset);
            offset = writeString(String.valueOf(this.countryIndex), records, offset);
            offset = writeString(this.phone, records, offset);
            try {
                if (createRecord) {
                    recordStore.addRecord(records, 0, recordSize);
                } else {
                    recordStore.setRecord(this.recordId, records, 0, recordSize);
                }
            } catch (InvalidRecordIDException ex) {
            }
            recordStore.closeRecordStore();
        } catch (RecordStoreNotFoundException ex) {
        } catch (RecordStoreException ex) {
        }
    }

    // Reads a string stored as a one-byte length followed by its bytes
    private String readString( byte[] data ) {
        byte length = data[ this.readOffset++ ];
        String string = new String( data, this.readOffset, length );
        this.readOffset += length;
        return string;
    }

    /**
     * Writes a one-byte length and the string's bytes in the default encoding, then returns the
     * next free offset; a null string becomes a lone zero, so it reads back as an empty string,
     * not null.
     */
    private static int writeString( String string, byte[] data, int offset ) {
        if( string == null ) {
            data[ offset++ ] = ( byte ) 0;
        }
        else {
            byte[] stringData = string.getBytes();
            data[ offset++ ] = ( byte ) stringData.length;
            for( int i = 0; i < stringData.length; i++ ) {
                data [ offset++ ] = stringData[ i ];
            }
        }
        return offset;
    }

}
