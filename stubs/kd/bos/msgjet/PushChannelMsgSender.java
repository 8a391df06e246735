// Stand-in for the browser push channel (websocket): each message goes to the program's own client
// output, where FormServer prints it after the response of the request that sent it.
package kd.bos.msgjet;

import kd.bos.mvc.FormServer;

/**
 * Hands every message to the client output of the program.
 */
public class PushChannelMsgSender implements MsgSender {

	@Override
	public void send(String pageId, String json) {
		FormServer.push(pageId, json);
	}
}
