/*
 * Turns server lines into contact changes and UI events for one messenger session. ProtocolClient
 * is given the outbox and inbox. processInbox starts a reader thread that runs run until the inbox
 * is empty. Each inbox item is an Object array holding the command word and then its arguments.
 * run updates the ContactList or the self contacts and posts a four-slot event to the queue shared
 * with the ChatController, calling processEvents after each one. The constructor loads settings
 * first so the self contacts exist before ContactList is seeded with them.
 */
package unnamed;

public final class MessengerSession implements Runnable {

    public static final String[] statusNames = { "NLN", "BSY", "BRB", "IDL", "PHN", "LUN", "FLN" };
    public static final String[] statusNamesAlt = { "NLN", "BSY", "MEE", "AWY", "TRV", "EAT", "FLN" };
    /**
     * Set by processInbox and cleared by hasLines, so at most one reader thread drains the inbox
     * at a time.
     */
    private boolean running;
    public ProtocolClient link;
    public ContactList contacts;
    private RingQueue inbox;
    private RingQueue outbox;
    private RingQueue eventQueue;
    public Contact self = null;
    public String selfPassword;
    public Contact selfMobile = null;
    public String mobilePassword;
    private ChatController ui;

    public MessengerSession( ChatController ui ) {
        selfMobile = null;
        self = null;
        this.ui = ui;
        loadSettings();
        inbox = new RingQueue( 100 );
        outbox = new RingQueue( 20 );
        eventQueue = new RingQueue( 35 );
        // The UI reads the same queue that postEvent fills, so it is handed over before any event
        // can be posted.
        ui.setMessageQueue( eventQueue );
        // self and selfMobile are still null here when no user is saved; ContactList scans allow
        // for null entries.
        contacts = new ContactList( self, selfMobile );
        link = new ProtocolClient( outbox, inbox, this );
    }

    public final boolean loadSettings() {
        AccountSettings settings;
        // self is created only while it is still null, so a later call keeps the same self
        // contact. selfMobile is replaced on every call that has a saved user. Both get messenger
        // false, so ContactList never lists them.
        if ( ( ( settings = AccountSettings.getInstance() ).user != null ) && ( settings.user.length() > 0 ) && ( self == null ) ) {
            self = new Contact( settings.user, "", "NLN", false );
            selfPassword = settings.password;
            self.messenger = false;
        }
        if( ( self != null ) && ( settings.user != null ) && ( settings.user.length() > 0 ) ) {
            selfMobile = new Contact( settings.user, "", "NLN", true );
            mobilePassword = settings.password;
            selfMobile.messenger = false;
        }
        // countryIndex selects the same slot in both parallel tables; with no saved settings it is
        // 0, the first entry.
        AppContext.countryCode = PresenceData.countryCodes[ settings.countryIndex ];
        AppContext.languageCode = PresenceData.languageCodes[ settings.countryIndex ];
        AppContext.phoneNumber = settings.phone;
        return true;
    }

    private void postEvent(Integer eventCode, Object first, Object second) {
        this.postEvent(eventCode, first, second, null);
    }

    /**
     * Event layout is code, first, second, third, with unused slots left null; processEvents runs
     * on the calling thread right after each enqueue.
     */
    private void postEvent( Integer eventCode, Object first, Object second, Object third ) {
        Object[] event = new Object[ 4 ];
        event[0] = eventCode;
        event[1] = first;
        event[2] = second;
        event[3] = third;
        this.eventQueue.enqueue( event );
        this.ui.processEvents();
    }

    /**
     * Starts a reader thread only when none is running, so repeated or concurrent calls never
     * start two readers.
     */
    public synchronized final void processInbox() {
        if ( !running ) {
            running = true;
            new Thread( this ).start();
        }
    }

    // One reader at a time: running is set when a reader starts and cleared only with the inbox empty.
    private synchronized boolean hasLines() {
        // The check and the flag change share processInbox's lock, so a processInbox call after
        // this reader's final empty check sees running false and starts a new reader.
        return running = inbox.hasItems();
    }

    /**
     * Rejoins the argument tokens from offset with single spaces. For example, tokens MSG, a, 7,
     * hi, there with offset 3 give "hi there"; an offset past the end gives an empty string.
     */
    private static String joinArgs( Object[] items, int offset ) {
        String string = "";
        for( int i = offset; i < items.length; i++ ) {
            if( i != offset ) {
                string += " ";
            }
            string += items[ i ];
        }
        return string;

    }

    public final void run() {
        try {
            while ( hasLines() ) {
                Object[] objs;
                boolean messenger;
                Contact sender;
                // MSG arguments are the sender address, the message id, then the message words;
                // messages from addresses not in the list are dropped.
                if ( ( objs = inbox.poll() )[0].equals( "MSG" ) ) {
                    if ( ( sender = contacts.findContact( objs[1].toString() ) ) != null ) {
                        // A contact's first message creates its chat and posts CHAT_OPENED before
                        // the message event.
                        if ( sender.chat == null ) {
                            sender.createChat();
                            postEvent( EventCodes.CHAT_OPENED, sender, null);
                        }
                        Integer messageId = Integer.valueOf( objs[2].toString() );
                        String message = joinArgs( objs, 3 );
                        if ( sender.chat.enqueue( sender, message, messageId.intValue() ) ) {
                            postEvent( EventCodes.MESSAGE_RECEIVED, sender, messageId );
                        }
                    }
                }
                else {
                    Contact contact;
                    boolean isCem;
                    if ( ( isCem = objs[0].equals( "CEM" ) ) || ( objs[0].equals( "CE" ) ) ) {
                        // CE and CEM carry address, status, nickname, which are reordered here
                        // into updateContact's address, nickname, status, flag.
                        contact = contacts.updateContact(objs[1].toString(), objs[3].toString(), objs[2].toString(), isCem);
                        postEvent(EventCodes.CONTACT_UPDATED, contact, null);
                    } else {
                        boolean hasDelm;
                        if( ( hasDelm = objs[0].equals( "DELM" ) ) || ( objs[0].equals( "DEL" ) ) ) {
                            // DEL and DELM only hide the contact; the event carries whether it was
                            // the DELM form.
                            contacts.markStale( objs[1].toString() );
                            postEvent( EventCodes.CONTACT_REMOVED, objs[1].toString(), new Boolean( hasDelm ) );
                        } else if( ( messenger = objs[0].equals( "ADDM" ) ) || ( objs[0].equals( "ADD" ) ) ) {
                            // Requests are raised only for addresses not already in the list, and
                            // hidden contacts count as present.
                            if ( contacts.findContact( objs[1].toString() ) == null ) {
                                postEvent( EventCodes.CONTACT_REQUEST, objs[1].toString(), new Boolean( messenger ) );
                            }
                        }
                        else {
                            // The assignments inside these tests set messenger. After the NICK
                            // test it is true only for NICKM. After the ESTADO test it is true
                            // only for ESTADOM, because ESTADOM is tested only when ESTADO did not
                            // match and messenger is then still false.
                            if ( !( messenger = objs[0].equals( "NICKM" ) ) && !objs[0].equals( "NICK" ) ) {
                                if ( !objs[0].equals( "ESTADO" ) && !( messenger = objs[0].equals( "ESTADOM" ) ) ) {
                                    if ( objs[0].equals( "P" ) ) {
                                        link.ping();
                                    } else if ( objs[0].equals( "ALERT" ) ) {
                                        if ( objs.length > 2 ) {
                                            postEvent( EventCodes.ALERT, objs[1], objs[2] );
                                        }
                                        else {
                                            postEvent( EventCodes.ALERT, objs[1], null );
                                        }
                                    } else if ( objs[0].equals( "ERR" ) ) {
                                        String error = joinArgs( objs, 1 );
                                        // ERR 1MSN marks the link as logged in, 103 gets its own
                                        // event, and any other error text is passed through.
                                        if ( error.equals( "1MSN" ) ) {
                                            link.loggedIn = true;
                                            postEvent( EventCodes.MSN_STATE, error, null );
                                        } else if ( error.equals( "103" ) ) {
                                            postEvent( EventCodes.ERROR_103, null, null );
                                        }
                                        else {
                                            postEvent( EventCodes.ERROR, error, null );
                                        }
                                    } else if ( objs[0].equals( "BADOUT" ) ) {
                                        postEvent( EventCodes.BAD_OUT, null, null );
                                    } else if ( objs[0].equals( "EROK" ) ) {
                                        postEvent( EventCodes.MESSENGER_READY, objs[1], null );
                                    } else if ( objs[0].equals( "OUT2" ) ) {
                                        ;
                                    } else if ( objs[0].equals( "ISTAT" ) ) {
                                        // Case 2 posts LINK_STATE and then MSN_STATE, both with 0;
                                        // values outside 0 to 3 post nothing.
                                        switch( Integer.valueOf( objs[1].toString() ) ) {
                                            case 0:
                                                postEvent( EventCodes.MIM_READY, new Integer( 1 ), null );
                                                break;
                                            case 1:
                                                postEvent( EventCodes.MSN_STATE, new Integer( 1 ), null );
                                                break;
                                            case 2:
                                                postEvent( EventCodes.LINK_STATE, new Integer( 0 ), null );
                                                postEvent( EventCodes.MSN_STATE, new Integer( 0 ), null );
                                                break;
                                            case 3:
                                                postEvent( EventCodes.MSN_STATE, new Integer( 0 ), null );
                                        }
                                    } else if ( objs[ 0 ].equals( "MIMVER" ) ) {
                                        link.sendVersion();
                                    } else if ( objs[ 0 ].equals( "MIMSHOW" ) ) {
                                        // MIMSHOW needs three arguments; with fewer, the array
                                        // access throws and ends this reader.
                                        postEvent( EventCodes.SHOW_CONTENT, objs[1].toString(), objs[2].toString(), objs[3].toString() );
                                    }
                                }
                                else {
                                    if ( messenger ) {
                                        selfMobile.status = objs[1].toString();
                                        postEvent( EventCodes.MOBILE_STATUS_CHANGED, selfMobile, null );
                                    }
                                    else {
                                        self.status = objs[1].toString();
                                        postEvent( EventCodes.STATUS_CHANGED, self, null );
                                    }
                                }
                            }
                            else {
                                if ( messenger ) {
                                    selfMobile.nickname = objs[1].toString();
                                    selfMobile.lowerNickname = objs[1].toString().toLowerCase();
                                    postEvent( EventCodes.MOBILE_NICK_CHANGED, selfMobile, null );
                                    // Ask for contact info while no real nickname is set
                                    if ( ( selfMobile.lowerNickname.equals( selfMobile.address ) ) || ( selfMobile.lowerNickname.length() < 1 ) ) {
                                        new ContactForm("Contact Info", selfMobile, this.ui);
                                    }
                                }
                                else {
                                    self.nickname = objs[1].toString();
                                    self.lowerNickname = objs[1].toString().toLowerCase();
                                    postEvent( EventCodes.NICKNAME_CHANGED, self, null );
                                }
                            }
                        }
                    }
                }
            }
        }
        catch ( Exception e ) {
            // Any exception, such as a line with too few arguments, ends this reader and clears
            // running so the next processInbox starts a new one; the line that failed was already
            // polled and is lost.
            e.printStackTrace();
            running = false;
        }
    }

}
