/*
 * Numbers each kind of session event with a distinct int, so a receiver can tell events apart by
 * comparing or switching on one code.
 */
package unnamed;

/**
 * Codes of the events that MessengerSession posts to ChatController.
 */
public interface EventCodes {

    /**
     * The values run from 1 to 23 with no gaps and no repeats; a new code needs an unused value,
     * or two events would become indistinguishable to any switch over these constants.
     */
    public static final int CONTACT_UPDATED = 1;
    public static final int MESSAGE_RECEIVED = 2;
    public static final int CHAT_OPENED = 3;
    public static final int CONTACT_OFFLINE = 4;
    public static final int NICKNAME_CHANGED = 5;
    public static final int STATUS_CHANGED = 6;
    public static final int BLOCK_CHANGED = 7;
    public static final int CONTACT_REMOVED = 8;
    public static final int CONTACT_REQUEST = 9;
    public static final int ALERT = 10;
    public static final int ERROR = 11;
    public static final int STATUS_INFO = 12;
    public static final int PING = 13;
    public static final int MESSENGER_READY = 14;
    public static final int MIM_READY = 15;
    public static final int DEBUG = 16;
    public static final int ERROR_103 = 17;
    public static final int BAD_OUT = 18;
    public static final int MSN_STATE = 19;
    public static final int LINK_STATE = 20;
    public static final int MOBILE_STATUS_CHANGED = 21;
    public static final int MOBILE_NICK_CHANGED = 22;
    public static final int SHOW_CONTENT = 23;
}
