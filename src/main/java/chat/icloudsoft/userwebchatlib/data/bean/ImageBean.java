/*
 * Plain holder pairing an image path with its left/right position flag.
 */
package chat.icloudsoft.userwebchatlib.data.bean;

/**
 * 预览的图片：本地路径和消息左右位置标识
 */
public class ImageBean {
    public String path;
    public String imgPositionFlag;
}
