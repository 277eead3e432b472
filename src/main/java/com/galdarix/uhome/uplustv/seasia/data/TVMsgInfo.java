package com.galdarix.uhome.uplustv.seasia.data;

/**
 * One stored message of the message list. Type "000" is a device message, "033" a care message.
 */
public class TVMsgInfo {
    private final String type;
    private final String msgDate;
    private final String title;
    private final String content;

    public TVMsgInfo(String type, String msgDate, String title, String content) {
        this.type = type;
        this.msgDate = msgDate;
        this.title = title;
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public String getMsgDate() {
        return msgDate;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
