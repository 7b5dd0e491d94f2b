/*
 * Plain holder for one piece of clickable text, with fields read and written directly.
 */
package chat.icloudsoft.userwebchatlib.data.bean;

/**
 * 点击文本的一段：desc 显示的文字，click 要发送的文字或链接，clickType "0" 发送 "1" 链接 null 普通文字
 */
public class ClickTextBean {
    public String desc;
    public String click;
    public String clickType;
}
