/*
 * Channel callbacks that take no Context: single and batched messages, active and inactive
 * changes, disable, kick-out and request responses.
 */
package com.zennono.hula.core.handler;

import com.zennono.hula.core.db.model.IMMessage;

import java.util.List;

public interface IChannelHandler {

	void onChannelMessage(boolean delay, IMMessage message) ;
	
	void onChannelMessages(boolean delay, List<IMMessage> messages) ;
	
	void onChannelActive();
	
	void onChannelInactive();

	void onChannelDisable();

	void onChannelKickOut();

	void onChannelResponse(int requestId, int code);
}
