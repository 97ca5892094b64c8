/*
 * Mutable holder for one chat message: a key, text content, an optional image URL with pixel width
 * and height, a state, a timestamp, a content type, a message-type string and a notice. equals and
 * hashCode use the same ten fields, so two beans that are equal always hash alike and can serve as
 * map keys or set members. toString prints only six of the fields.
 */
package com.elvano.yzplaysdk.chat.entity;

public class ChatBean {
    int key;
    String content;
    String imageUrl;
    int state;
    long time;
    int contentType;
    String msgType;
    String notice; //系统消息
    /**
     * Width and height default to 0, which the six-argument constructor also sets, so messages
     * built without image dimensions report 0 for both.
     */
    int width = 0;
    int height = 0;
    public ChatBean() {

    }

    /**
     * imageUrl and notice stay null with this constructor and must be set afterwards through their
     * setters.
     */
    public ChatBean(int key, String content, int state, long time, int contentType, String msgType) {
        this.key = key;
        this.content = content;
        this.state = state;
        this.time = time;
        this.contentType = contentType;
        this.msgType = msgType;
        this.width = 0;
        this.height = 0;
    }
    public ChatBean(int key, String content, int state, long time, int contentType, String msgType,int width,int height) {
        this.key = key;
        this.time = time;
        this.content = content;
        this.state = state;
        this.contentType = contentType;
        this.msgType = msgType;
        this.width = width;
        this.height = height;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    @Override
    public String toString() {
        // imageUrl, width, height and notice are left out, so two beans that print the same can
        // still be unequal.
        return "ChatBean{" +
                "key=" + key +
                ",\t content='" + content + '\'' +
                ",\t state=" + state + "," +
                "\t time=" + time + "," +
                "\t contentType=" + contentType + "," +
                "\t msgType='" + msgType + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ChatBean chatBean = (ChatBean) o;

        if (key != chatBean.key) return false;
        if (state != chatBean.state) return false;
        if (time != chatBean.time) return false;
        if (contentType != chatBean.contentType) return false;
        if (width != chatBean.width) return false;
        if (height != chatBean.height) return false;
        // content and msgType are compared by calling equals on them directly, so both must be
        // non-null here, unlike imageUrl and notice, which are checked for null first.
        if (!content.equals(chatBean.content)) return false;
        if (!msgType.equals(chatBean.msgType)) return false;
        if(imageUrl != null ? !imageUrl.equals(chatBean.imageUrl) : chatBean.imageUrl != null) return false;
        return notice != null ? notice.equals(chatBean.notice) : chatBean.notice == null;

    }

    @Override
    public int hashCode() {
        // A multiply-by-31 fold over the same fields that equals checks; a null imageUrl or notice
        // adds 0.
        int result = key;
        result = 31 * result + content.hashCode();
        result = 31 * result + state;
        // Folds the 64-bit time into an int by XORing its high half into its low half: for time
        // 0x100000002 the shift gives 0x1, the XOR gives 0x100000003, and the cast keeps 3.
        result = 31 * result + (int) (time ^ (time >>> 32));
        result = 31 * result + contentType;
        result = 31 * result + msgType.hashCode();
        result = 31 * result + (imageUrl != null ? imageUrl.hashCode() : 0);
        result = 31 * result + width;
        result = 31 * result + height;
        result = 31 * result + (notice != null ? notice.hashCode() : 0);
        return result;
    }
}
