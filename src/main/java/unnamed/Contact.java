package unnamed;

/**
 * 
 * Class for managing individual contacts. Holds their address, nickname and status as well as a RingBuffer of their messages.
 * 
 */
public final class Contact {

	public String address;
	public String nickname;
	public String lowerNickname;
	public String status;
	public boolean altStatus;
	public RingBuffer chat = null;

	public boolean hidden = false;

	public boolean messenger = true;

	/**
	 * lowerNickname stays null when the nickname is null.
	 */
	public Contact(String address, String nickname, String status, boolean altStatus) {
		this.address = address;
		this.nickname = nickname;
		if (nickname != null)
			this.lowerNickname = nickname.toLowerCase();
		this.status = status;
		this.altStatus = altStatus;
	}

	public final RingBuffer createChat() {
		chat = new RingBuffer(15);
		return chat;
	}

	/**
	 * A status beginning with "FLN" counts as offline; a null status throws.
	 */
	public final boolean isOnline() {
		return !status.startsWith("FLN");
	}
}
