/*
 * Plain key/value pair for one custom customer attribute.
 */
package chat.icloudsoft.userwebchatlib.data.bean;

/**
 * 客户自定义属性 key/value
 */
public class PropertyBean {
    public String key;
    public String value;
}
