package chat.icloudsoft.userwebchatlib.data.local;

/**
 * 数据库表
 */
public class TableUtils {
    //消息传输表
    public static final String MESSAGE_TRANSPORT_TABLE_KEY = "message_transport";

    // 列的顺序就是DbMessTransUtils读取的下标；voiceLeng、voiceReadFlag由UccOpenHelper追加
    public static final String MESSAGE_TRANSPORT_TABLE = "create table " + MESSAGE_TRANSPORT_TABLE_KEY + "("
            + "_id integer primary key autoincrement,"
            + "command varchar,"
            + "custimnumber varchar,"
            + "hostimnumber varchar,"
            + "msgID varchar,"
            + "sessionticket varchar,"
            + "content varchar,"
            + "datetime varchar,"
            + "messagetype varchar,"
            + "msgflag varchar,"
            + "sequence varchar,"
            + "positionFlag varchar,"
            + "imgPath varchar,"
            + "sendStatus varchar)";
}
