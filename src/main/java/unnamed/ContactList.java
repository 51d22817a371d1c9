/*
 * Holds the contacts in one Vector, seeded with the two self contacts, and finds them by exact
 * address with a linear scan. updateContact adds or refreshes entries, markStale hides them and
 * removeOffline drops them. Hidden entries stay in the vector and are skipped only when listing.
 * getContacts builds the display list of messenger contacts that match an altStatus value, online
 * ones first, each group ordered by lowercase nickname. Elements may be null because the self
 * contacts can be null, so every scan checks for null.
 */
package unnamed;

import java.util.Vector;

public final class ContactList {

    private Vector contacts;

    public ContactList( Contact self, Contact selfMobileOrigin ) {
        this.contacts = new Vector( 35, 25 );
        contacts.addElement( self );
        contacts.addElement( selfMobileOrigin );
    }

    public final void removeOffline( boolean isOffline ) {
        for( int i = 0; i < contacts.size(); i++ ) {
            Contact contact;
            // Only messenger entries whose altStatus equals the argument are removed; i-- makes
            // the loop recheck the slot the next element shifted into.
            if( ( ( contact = ( Contact ) contacts.elementAt( i ) ) != null ) && contact.messenger && ( contact.altStatus == isOffline ) ) {
                contacts.removeElementAt( i );
                i--;
            }
        }
    }

    private int indexOfContact( String address ) {
        int index = -1;
        for( int i = 0; i < contacts.size(); i++ ) {
            Contact contact;
            if( ( ( contact = ( Contact ) contacts.elementAt( i ) ) != null ) && ( contact.address.equals( address ) ) ) {
                index = i;
                break;
            }
        }
        return index;
    }

    public final Contact findContact( String address ) {
        Contact contact = null;
        int index;
        if( ( index = indexOfContact( address ) ) != -1 ) {
            contact = ( Contact ) contacts.elementAt( index );
        }
        return contact;
    }

    public final Contact updateContact( String address, String nickname, String status, boolean offline ) {
        Contact contact;
        int index;
        // An unknown address is appended with the given flag. A known one keeps its altStatus and
        // only has its nickname, lowercase nickname and status updated, with hidden cleared so
        // that a contact marked stale is listed again.
        if( ( index = indexOfContact( address ) ) == -1 ) {
            contact = new Contact( address, nickname, status, offline );
            contacts.addElement( contact );
        } else {
            ( contact = ( Contact ) contacts.elementAt( index ) ).nickname = nickname;
            contact.lowerNickname = nickname.toLowerCase();
            contact.status = status;
            contact.hidden = false;
        }
        // Any chat is dropped when the contact is not online, so the next incoming message for it
        // creates a new chat.
        if(( contact != null ) && !contact.isOnline() && ( contact.chat != null ) ) {
            contact.chat = null;
        }
        return contact;
    }

    /**
     * Hides rather than removes, so findContact still returns the entry and updateContact can make
     * it visible again.
     */
    public final void markStale( String address ) {
        Contact contact;
        if(( contact = findContact( address ) ) != null ) {
            contact.hidden = true;
        }
    }

    // Collects matching visible contacts and bubble-sorts their indices by the given key
    private int[] selectIndices( int sortKey, boolean altStatus, boolean online ) {
        int count = 0;
        int swapped = 1;
        int[] matches = new int[ contacts.size() ];
        for( int i = 0; i < contacts.size(); i++ ) {
            Contact contact;
            // Filter: same altStatus, the requested online state, not hidden, and messenger set;
            // the self contacts fail the messenger test.
            if( ( ( contact = ( Contact ) contacts.elementAt( i ) ) != null ) && ( altStatus == contact.altStatus ) && ( contact.isOnline() == online ) && !contact.hidden && contact.messenger ) {
                matches[ count++ ] = i;
            }
        }
        int[] sorted = null;
        if(count > 0) {
            sorted = new int[count];
            for (int i = 0; i < count; i++) {
                sorted[i] = matches[i];
            }
            if( count > 1 ) {
                // Repeats passes until one makes no swap. For example, nicknames "bob","al","cy"
                // become "al","bob","cy" after one pass, and the second pass confirms the order.
                // Equal keys are never swapped, so ties keep vector order.
                while ( swapped > 0 ) {
                    swapped = 0;
                    for ( int i = 1; i < count; i++) {
                        Contact left = (Contact) contacts.elementAt(sorted[i - 1]);
                        Contact right = (Contact) contacts.elementAt(sorted[i]);
                        int compareTo;
                        // Key 0 sorts by address, key 2 by status, and any other value by
                        // lowercase nickname.
                        switch( sortKey ) {
                            case 0:
                                compareTo = left.address.compareTo( right.address );
                                break;
                            case 2:
                                compareTo = left.status.compareTo( right.status );
                                break;
                            default:
                                compareTo = left.lowerNickname.compareTo( right.lowerNickname );
                        }
                        if( compareTo > 0 )
                        {
                            int tmp = sorted[ i - 1 ];
                            sorted[ i - 1] = sorted[i];
                            sorted[i] = tmp;
                            swapped++;
                        }
                    }
                }
            }
        }
        return sorted;
    }

    /**
     * Returns null when no contact matches; otherwise online contacts come before offline ones,
     * both sorted by nickname.
     */
    public final Contact[] getContacts( boolean altStatus ) {
        int onlineCount = 0;
        int offlineCount = 0;
        Contact[] result = null;
        int[] onlineIndex = selectIndices( 1, altStatus, true );
        int[] offlineIndex = selectIndices( 1, altStatus, false );
        if( onlineIndex != null ) {
            onlineCount = onlineIndex.length;
        }
        if( offlineIndex != null ) {
            offlineCount = offlineIndex.length;
        }
        if( (offlineCount + onlineCount ) != 0 ) {
            result = new Contact[ onlineCount + offlineCount];
            for( int i = 0; i < onlineCount; i++ ) {
                result[ i ] = ( Contact ) contacts.elementAt( onlineIndex[ i] );
            }
            for( int i = 0; i < offlineCount; i++ ) {
                result[ i + onlineCount ] = ( Contact ) contacts.elementAt( offlineIndex[i] );
            }
        }
        return result;
    }

}
