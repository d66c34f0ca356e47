package com.valneza.dudegenie.chat.model;

/**
 * One chat row as stored in the conversation table. id is the local row id, identifier the
 * server id of an incoming message.
 */
public class ChatItem {
    private int id;
    private String identifier;
    private int type;
    private String message;
    private long time;
    private boolean sent = false;

    public ChatItem() {
    }

    public ChatItem(int id, String identifier, int type, String message, long time, boolean sent) {
        this.id = id;
        this.identifier = identifier;
        this.type = type;
        this.message = message;
        this.time = time;
        this.sent = sent;
    }

    public int getId() {
        return id;
    }

    /**
     * Takes an Integer because callers pass the possibly null result of saveChatItem; null leaves
     * the id unchanged.
     */
    public void setId(Integer id) {
        if (id != null) {
            this.id = id;
        }
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isSent() {
        return sent;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }
}
