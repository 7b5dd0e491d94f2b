/*
 * Opens the imcc_user.db SQLite database at version 2. A fresh install creates the message
 * transport table from TableUtils in onCreate and then adds the voiceLeng and voiceReadFlag
 * columns. A database at an older version gets only those two column additions in onUpgrade.
 */
package chat.icloudsoft.userwebchatlib.data.local;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 新增修改SQlite 表
 */
public class UccOpenHelper extends SQLiteOpenHelper {
    private static final String TAG="UccOpenHelper";
    //数据库名字
    private static final String dbName = "imcc_user.db";
    //数据库版本号
    private static final int dbVersion = 2;

    public UccOpenHelper(Context context) {
        super(context, dbName, null, dbVersion);
    }

    //帮助创建数据库的时候调用
    @Override
    public void onCreate(SQLiteDatabase db) {
        //数据库创建消息传输表
        initMessageTransport(db);
        //数据库创建消息语音长度
        addVoiceLeng(db);
        //数据库创建消息语音已读状态
        addVoiceReadFlag(db);
    }

    /**
     * 创建消息传输表
     */
    private void initMessageTransport(SQLiteDatabase db) {
        db.execSQL(TableUtils.MESSAGE_TRANSPORT_TABLE);
    }

    //帮助升级数据库版本的
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Matches on the target version rather than oldVersion, so for version 2 the two ALTER
        // statements run whatever the starting version; there is no fall-through beyond case 2.
        switch (newVersion) {
            case 2://消息传输表新增语音消息长度，和语音已读状态
                addVoiceLeng(db);
                addVoiceReadFlag(db);
                break;
        }
    }

    //修改表结构 增加voiceLeng列
    private void addVoiceLeng(SQLiteDatabase db) {
        // A varchar column has text affinity in SQLite, so values written to it are stored as
        // text.
        String sql = "alter table " + TableUtils.MESSAGE_TRANSPORT_TABLE_KEY + " add column voiceLeng varchar";
        db.execSQL(sql);
    }

    //修改表结构 增加voiceReadFlag列
    private void addVoiceReadFlag(SQLiteDatabase db) {
        String sql = "alter table " + TableUtils.MESSAGE_TRANSPORT_TABLE_KEY + " add column voiceReadFlag varchar";
        db.execSQL(sql);
    }
}
