package chat.icloudsoft.userwebchatlib.utils;

import chat.icloudsoft.userwebchatlib.data.bean.ImageBean;

import java.util.List;

/**
 * 页面之间传递的临时数据
 */
public class DataTemp {
    //预览的图片
    public static List<ImageBean> mImageList;
}
