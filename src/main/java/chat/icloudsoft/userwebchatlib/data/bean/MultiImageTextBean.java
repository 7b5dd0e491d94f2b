/*
 * Holds a rich-text message's title, description, picture URL and URL as public fields, with no
 * logic.
 */
package chat.icloudsoft.userwebchatlib.data.bean;

/**
 * 客户端富文本消息体
 */

public class MultiImageTextBean {
    public String Title;
    public String Description;
    public String PicUrl;
    public String Url;
}
