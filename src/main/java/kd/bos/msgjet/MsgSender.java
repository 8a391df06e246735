package kd.bos.msgjet;

/**
 * Pushes messages to a client page over the push channel (websocket).
 */
public interface MsgSender {

	/**
	 * Sends the JSON message to the page.
	 */
	void send(String pageId, String json);
}
