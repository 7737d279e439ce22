package net.garrimex.data.model.rpa.msg.base;

/** One chat message: who sent it, its type and its content (text, or the url of a file). */
public class Message {
    private String nickname;
    private int msgType;
    private String content;

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
