/*
 * Plain holder for one regex match span and the drawable for it.
 */
package chat.icloudsoft.userwebchatlib.data.bean;

/**
 * 正则匹配结果：desc 表情key(没有对应表情时为null)，drawable_id 表情图片，start/end 在文本中的位置
 */
public class MatchBean {
    public String desc;
    public int drawable_id;
    public int start;
    public int end;
}
