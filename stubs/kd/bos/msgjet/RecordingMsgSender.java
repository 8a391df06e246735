// Stand-in for the browser push channel (websocket): the messages are recorded in this process
// instead of being pushed.
package kd.bos.msgjet;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Records every message sent, with the page it was meant for.
 */
public class RecordingMsgSender implements MsgSender {

	private static final List<String[]> MESSAGES = new CopyOnWriteArrayList<>();

	@Override
	public void send(String pageId, String json) {
		MESSAGES.add(new String[] { pageId, json });
	}

	/**
	 * The messages sent to the page, oldest first.
	 */
	public List<String> getMessages(String pageId) {
		List<String> result = new ArrayList<>();
		for (String[] m : MESSAGES) {
			if (m[0] == null ? pageId == null : m[0].equals(pageId)) {
				result.add(m[1]);
			}
		}
		return result;
	}

	public void clear() {
		MESSAGES.clear();
	}
}
