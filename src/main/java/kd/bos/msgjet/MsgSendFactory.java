package kd.bos.msgjet;

import kd.bos.service.ServiceFactory;

/**
 * Hands out the sender of the push channel, the implementation of {@link MsgSender} registered
 * as a service.
 */
public final class MsgSendFactory {

	private MsgSendFactory() {
	}

	public static MsgSender getSender() {
		return ServiceFactory.getService(MsgSender.class);
	}
}
