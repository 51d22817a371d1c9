/*
 * Keeps a fixed number of messages, each with its sender and an integer ID, in a circular buffer.
 * Once full, each new message overwrites the oldest one. Messages can be looked up by ID, and the
 * IDs of stored messages can be listed from oldest to newest.
 */
package unnamed;

public final class RingBuffer
{
    
    private String[] messages = null;
    private Contact[] senders = null;
    private int[] messageIDs = null;
    
    private int current;
    private int total;
    
    public String label;
    public boolean dirty = false;
    
    public RingBuffer(int size) {
        total = size;
        messages = new String[size];
        senders = new Contact[size];
        messageIDs = new int[size];
        
        for (int i = 0; i < size; i++) {
            messages[i] = null;
            messageIDs[i] = 0;
        }
        
        current = 0;
    }
    
    /**
     * Shared by every buffer, so takeNextId returns -1, then -2, and so on across all instances.
     */
    private static int lastHistID = 0;
    
    public static int takeNextId() {
        return --lastHistID;
    }
    
    public final boolean enqueue(Contact sender, String msg, int id) {
        messages[current] = msg;
        senders[current] = sender;
        messageIDs[current++] = id;
        dirty = true;
        
        // With size 3, the fourth message wraps current back to 0 and replaces the first.
        if (current >= messageIDs.length) current = 0;
        
        return true;
    }
    
    public final int size() {
        return messages.length;
    }
    
    public final Object[] findByKey(int key) {
        Object[] result = null;
        int i;
        // Empty slots hold ID 0, so a key of 0 can match one and yield a null sender and message.
        for (i = 0; i < messageIDs.length; i++)
            if (messageIDs[i] == key) break;
        
        if (i < messageIDs.length) {
            Object[] data = new Object[2];
            
            data[0] = senders[i];
            data[1] = messages[i];
            
            result = data;
        }
        
        return result;
    }
    
    public final int[] peekIds(int count) {
        int[] result = null;
        
        int k = -1;
        int i = 0;
        
        int itemIndex = current;
        
        // Starting at current, the oldest slot once wrapped, this scans at most one lap for filled
        // slots. With size 4 holding A and B, current is 2, so the scan yields [idA, idB].
        while (i < count) {
            if (messages[itemIndex] != null) {
                if (k == -1) k = itemIndex;
                i++;
            }
            itemIndex++;
            if (itemIndex >= total) itemIndex = 0;
            if (itemIndex == current) break;
        }
        
        if (i > 0 && k >= 0) {
            result = new int[i];
            for (i = 0; i < result.length; i++)
            {
                result[i] = messageIDs[k++];
                if (k >= total) k = 0;
            }
        }
        
        return result;
    }
    
}
