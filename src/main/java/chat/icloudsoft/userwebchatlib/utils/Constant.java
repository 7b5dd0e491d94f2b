/*
 * Holds app-wide string constants: server endpoints, folders for saved photos, files, voice and
 * video, and keys for broadcast actions, intent extras and shared preferences. Most fields are
 * public static but not final, so any code can reassign them at run time, and every later reader
 * then sees the new value.
 */
package chat.icloudsoft.userwebchatlib.utils;

/**
 * 常量
 */

public class Constant {
    /**
     * The WebSocket chat endpoint and the upload and download bases sit on one host but on
     * different ports.
     */
    public static String WebScoketUrl = "ws://chatserver.example:17998/httpif";

    public static String UploadImageFileUrl = "http://chatserver.example:18400/";

    public static String DownloadFileUrl = "http://chatserver.example:18400/download/";


    /**
     * Save folders begin with a slash and carry no storage root of their own.
     */
    public static String SaveImgPath = "/imcc_user/photo";

    public static String Sp_Name_Ucc = "Sp_Name_Ucc";

    public static String Sequence_Key = "Sequence_Key";

    public static String IMAGEHEAD = "IMAGEHEAD";

    /**
     * Each key of this kind holds its own field name as its value, which keeps the strings unique.
     */
    public static String BROADCAST_RECEIVER_mWebSocketBroadcast_ACTION_KEY = "BROADCAST_RECEIVER_mWebSocketBroadcast_ACTION_KEY";


    // 文件接收
    public static final String BROADCAST_RECEIVER_FILE_ACTION_KEY = "BROADCAST_RECEIVER_FILE_ACTION_KEY";
    public static String BROADCAST_RECEIVER_File_Path = "BROADCAST_RECEIVER_File_Path";
    public static String SaveFilePath = "/imcc_user/file";

    public static String SaveVoicePath = "/imcc_user/voice";

    public static String SaveVideoPath = "/imcc_user/video";

    public static String BROADCAST_RECEIVER_Click_MSG_ACTION_KEY = "BROADCAST_RECEIVER_Click_MSG_ACTION_KEY";
    public static String BROADCAST_RECEIVER_ClickMsg_Content_key = "BROADCAST_RECEIVER_ClickMsg_Content_key";
    public static String BROADCAST_RECEIVER_ClickMsg_Display_key = "BROADCAST_RECEIVER_ClickMsg_Display_key";

    public static final String CUSTOM_LOGO_KEY = "CUSTOM_LOGO_KEY";


    public static String MessFlagKey = "MessFlagKey";
    public static String Host_Num_Key = "Host_Num_Key";
    public static String Custom_Num_Key = "Custom_Num_Key";

    public static final String GUO_HAI_TOKEN_URL = "GUO_HAI_TOKEN_URL";
    // 多图文标记
    public static final String WECHAT_MULTI_IMG = "<yx>";
    // 多图文图片链接的标记
    public static final String WECHAT_MULTI_IMG_PIC = "<PicUrl>";


    public static String BROADCAST_RECEIVER_Video_Path = "BROADCAST_RECEIVER_Video_Path";
    // 视频服务了广播发送的uuid 和 缩略图地址路径
    public static final String BROADCAST_RECEIVER_VIDEO_ACTION_KEY = "BROADCAST_RECEIVER_VIDEO_ACTION_KEY";
}
