package net.garrimex.data.model.rpa.msg.agent;

import net.garrimex.data.model.rpa.msg.base.Message;

/** A plain message from the agent. */
public class AgentMessage extends Message {
    public AgentMessage(int msgType) {
        setMsgType(msgType);
    }
}
