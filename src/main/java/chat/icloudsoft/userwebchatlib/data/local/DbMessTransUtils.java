/*
 * Static helpers that store and read chat messages in the message transport table of the local
 * SQLite database, mapping each row to and from the nested MessBean structure of command code,
 * request fields and message fields. Every method opens its own UccOpenHelper on ContextHelper's
 * context, runs one insert, query, update or delete, and closes the database before returning, so
 * no connection is shared between calls. Reads come back in _id order. The judge methods count
 * matching rows to detect duplicates, and the Update and Remove methods report whether any row
 * matched a message id.
 */
package chat.icloudsoft.userwebchatlib.data.local;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import chat.icloudsoft.userwebchatlib.data.bean.MessBean;
import chat.icloudsoft.userwebchatlib.utils.ContextHelper;
import chat.icloudsoft.userwebchatlib.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息传输表数据库操作工具类
 */

public class DbMessTransUtils {
    private static final String TAG="DbMessTransUtils";

    /**
     * 添加数据到该表
     */
    public static void AddMT(MessBean mCard) {
        //创建数据库工具
        UccOpenHelper openHelper = new UccOpenHelper(ContextHelper.getContext());
        //打开数据库，实现可读可写
        SQLiteDatabase database = openHelper.getWritableDatabase();
        //定义操作类
        ContentValues values = new ContentValues();
        //key--column   value---value
        values.put("command", mCard.getImcc().getCommand().getCode());
        // Every value is read through getImcc().getRequest() chains, so a MessBean missing any
        // nested object throws NullPointerException before anything is inserted.
        values.put("custimnumber", mCard.getImcc().getRequest().getCustimnumber());
        values.put("hostimnumber", mCard.getImcc().getRequest().getHostimnumber());
        values.put("msgID", mCard.getImcc().getRequest().getmsgID());
        values.put("sessionticket", mCard.getImcc().getRequest().getSessionticket());
        values.put("content", mCard.getImcc().getRequest().getMessage().getContent());
        values.put("datetime", mCard.getImcc().getRequest().getMessage().getDatetime());
        values.put("messagetype", mCard.getImcc().getRequest().getMessage().getMessagetype());
        values.put("msgflag", mCard.getImcc().getRequest().getMessage().getMsgflag());
        values.put("sequence", mCard.getImcc().getRequest().getSequence());
        // The last five columns come from request-level getters. voiceLeng and voiceReadFlag exist
        // in the table only because UccOpenHelper adds them in onCreate or in the version 2
        // upgrade.
        values.put("positionFlag", mCard.getImcc().getRequest().getpositionFlag());
        values.put("imgPath", mCard.getImcc().getRequest().getimgPath());
        values.put("sendStatus", mCard.getImcc().getRequest().getsendStatus());
        values.put("voiceLeng", mCard.getImcc().getRequest().getvoiceLeng());
        values.put("voiceReadFlag", mCard.getImcc().getRequest().getvoiceReadFlag());
        /*
         * 第一个参数：表名
         * 第二个参数：如果values中没有数据，是否插入一个空行，以免出问题，这里设置null
         * 第三个参数：添加的数据
         */
        database.insert(TableUtils.MESSAGE_TRANSPORT_TABLE_KEY, null, values);
        // Closed right after the single insert, since this call opened its own helper.
        database.close();
    }

    /**
     * 查询表中所有数据
     */
    public static List<MessBean> QueryAllData() {
        // Stays empty and is returned as is when the table has no rows.
        List<MessBean> DbMessageList = new ArrayList<>();
        //创建数据库工具
        UccOpenHelper openHelper = new UccOpenHelper(ContextHelper.getContext());
        //打开数据库，只读
        SQLiteDatabase database = openHelper.getReadableDatabase();
        //游标操作
        String sql = "select * from " + TableUtils.MESSAGE_TRANSPORT_TABLE_KEY + " order by _id asc";
        // Null selection arguments are passed because the statement has no placeholders.
        Cursor cursor = database.rawQuery(sql, null);
        // The cursor starts before the first row, so moveToNext returns false at once on an empty
        // result and the loop is skipped.
        while (cursor.moveToNext()) {
            // A fresh set of beans is built for every row, so list entries never share nested
            // objects.
            MessBean messageBean = new MessBean();
            MessBean.ImccBean imccBean = new MessBean.ImccBean();
            MessBean.ImccBean.RequestBean requestBean = new MessBean.ImccBean.RequestBean();
            MessBean.ImccBean.CommandBean commandBean = new MessBean.ImccBean.CommandBean();
            MessBean.ImccBean.RequestBean.MessageBean msg = new MessBean.ImccBean.RequestBean.MessageBean();
            // Columns are read by position 1 to 15, and position 0 is never read. The table's
            // column order must match these indices for each value to reach the right setter, and
            // getString returns numeric columns as text.
            commandBean.setCode(cursor.getString(1));
            requestBean.setCustimnumber(cursor.getString(2));
            requestBean.setHostimnumber(cursor.getString(3));
            requestBean.setmsgID(cursor.getString(4));
            requestBean.setSessionticket(cursor.getString(5));
            msg.setContent(cursor.getString(6));
            msg.setDatetime(cursor.getString(7));
            msg.setMessagetype(cursor.getString(8));
            msg.setMsgflag(cursor.getString(9));
            requestBean.setSequence(cursor.getString(10));
            requestBean.setpositionFlag(cursor.getString(11));
            requestBean.setimgPath(cursor.getString(12));
            requestBean.setsendStatus(cursor.getString(13));
            requestBean.setvoiceLeng(cursor.getString(14));
            requestBean.setvoiceReadFlag(cursor.getString(15));
            // Message goes into request, then command and request go into imcc, rebuilding the
            // same nesting that AddMT reads from.
            requestBean.setMessage(msg);
            imccBean.setCommand(commandBean);
            imccBean.setRequest(requestBean);
            messageBean.setImcc(imccBean);
            DbMessageList.add(messageBean);
        }
        // The cursor is closed before the database that owns it.
        cursor.close();
        database.close();
        return DbMessageList;
    }

    /**
     * 查询表中custimnumber的相应数据
     */
    public static List<MessBean> QueryCustIdData(String custID, String hostNum) {
        // Holds only rows matching both arguments, and is empty when none do.
        List<MessBean> DbMessageList = new ArrayList<>();
        //创建数据库工具
        UccOpenHelper openHelper = new UccOpenHelper(ContextHelper.getContext());
        //打开数据库，只读
        SQLiteDatabase database = openHelper.getReadableDatabase();
        // Arguments bind in order: custID to the LIKE placeholder and hostNum to the equality
        // placeholder.
        String[] selectionArgs = {custID, hostNum};
        // LIKE with no wildcard acts as an equality test, except that % or _ inside custID act as
        // SQLite wildcards and ASCII letters match case-insensitively; for example, custID a_1
        // would also match a row holding aX1.
        String sql = "select * from " + TableUtils.MESSAGE_TRANSPORT_TABLE_KEY + " where custimnumber like? and hostimnumber=? order by _id asc";
        Cursor cursor = database.rawQuery(sql, selectionArgs);
        // Row mapping is identical to QueryAllData's.
        while (cursor.moveToNext()) {
            MessBean messageBean = new MessBean();
            MessBean.ImccBean imccBean = new MessBean.ImccBean();
            MessBean.ImccBean.RequestBean requestBean = new MessBean.ImccBean.RequestBean();
            MessBean.ImccBean.CommandBean commandBean = new MessBean.ImccBean.CommandBean();
            MessBean.ImccBean.RequestBean.MessageBean msg = new MessBean.ImccBean.RequestBean.MessageBean();
            commandBean.setCode(cursor.getString(1));
            requestBean.setCustimnumber(cursor.getString(2));
            requestBean.setHostimnumber(cursor.getString(3));
            requestBean.setmsgID(cursor.getString(4));
            requestBean.setSessionticket(cursor.getString(5));
            msg.setContent(cursor.getString(6));
            msg.setDatetime(cursor.getString(7));
            msg.setMessagetype(cursor.getString(8));
            msg.setMsgflag(cursor.getString(9));
            requestBean.setSequence(cursor.getString(10));
            requestBean.setpositionFlag(cursor.getString(11));
            requestBean.setimgPath(cursor.getString(12));
            requestBean.setsendStatus(cursor.getString(13));
            requestBean.setvoiceLeng(cursor.getString(14));
            requestBean.setvoiceReadFlag(cursor.getString(15));
            requestBean.setMessage(msg);
            imccBean.setCommand(commandBean);
            imccBean.setRequest(requestBean);
            messageBean.setImcc(imccBean);
            DbMessageList.add(messageBean);
        }
        cursor.close();
        database.close();
        return DbMessageList;
    }

    /**
     * 根据数据的时间戳判断数据是否重复
     */
    public static boolean judgeRepeatData(String time, String sequence) {
        // Counts rows whose datetime and sequence both match; the result is true when none exist,
        // meaning the pair is new.
        int r = 0;
        //创建数据库工具
        UccOpenHelper openHelper = new UccOpenHelper(ContextHelper.getContext());
        //打开数据库，只读
        SQLiteDatabase database = openHelper.getReadableDatabase();
        // datetime is compared with LIKE, so % or _ in the time string widen the match, while
        // sequence must be equal.
        String sql = "select * from " + TableUtils.MESSAGE_TRANSPORT_TABLE_KEY + " where datetime like? and sequence=? order by _id asc";
        String[] selectionArgs = {time, sequence};
        Cursor cursor = database.rawQuery(sql, selectionArgs);
        r = cursor.getCount();
        cursor.close();
        database.close();
        // Example: a count of 0 gives true, and a count of 1 or more gives false.
        if (r > 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 根据数据的时间戳判断数据是否重复
     */
    public static boolean judgeRepeatServer(String time, String sequence) {
        int r = 0;
        //创建数据库工具
        UccOpenHelper openHelper = new UccOpenHelper(ContextHelper.getContext());
        //打开数据库，只读
        SQLiteDatabase database = openHelper.getReadableDatabase();
        String sql = "select * from " + TableUtils.MESSAGE_TRANSPORT_TABLE_KEY + " where datetime like? and sequence=? order by _id asc";
        String[] selectionArgs = {time, sequence};
        Cursor cursor = database.rawQuery(sql, selectionArgs);
        r = cursor.getCount();
        cursor.close();
        database.close();
        // Same query as judgeRepeatData, but the threshold is r > 1: one existing row still gives
        // true, and only a second copy gives false. For example, a count of 1 returns true and a
        // count of 2 returns false.
        if (r > 1) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 根据msgID判断数据消息是否已存在
     */
    public static boolean judgeMessageStautsData(String msgid) {
        // Returns true when no row has a msgID matching the argument, and false when at least one
        // does.
        int r = 0;
        //创建数据库工具
        UccOpenHelper openHelper = new UccOpenHelper(ContextHelper.getContext());
        //打开数据库，只读
        SQLiteDatabase database = openHelper.getReadableDatabase();
        // LIKE on msgID: any % or _ in the id act as wildcards and can match other ids.
        String sql = "select * from " + TableUtils.MESSAGE_TRANSPORT_TABLE_KEY + " where msgID like?  order by _id asc";
        String[] selectionArgs = {msgid};
        Cursor cursor = database.rawQuery(sql, selectionArgs);
        r = cursor.getCount();
        cursor.close();
        database.close();
        if (r > 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 更改表中msgid对应数据的sendStatus状态
     */
    public static boolean UpdateUserSendStatus(String msgid, String sendStatus) {
        //创建数据库工具
        UccOpenHelper openHelper = new UccOpenHelper(ContextHelper.getContext());
        //打开数据库，实现可读可写
        SQLiteDatabase database = openHelper.getWritableDatabase();
        // 创建对象封装要更新的数据
        ContentValues values = new ContentValues();
        // The status is stored exactly as the string passed in.
        values.put("sendStatus", sendStatus);
        // 第一个参数：表名
        // 第二个参数：更新的数据
        // 第三个参数：where条件
        // 第四个参数：where条件中的参数
        String whereClause = "msgid =?";
        // SQLite column names are case-insensitive, so msgid here selects the same msgID column
        // that the query methods use.
        String[] whereArgs = {msgid};
        // update returns the number of rows changed; every row sharing this id is updated, not
        // just the first.
        int result = database.update(TableUtils.MESSAGE_TRANSPORT_TABLE_KEY, values, whereClause, whereArgs);
        database.close();
        LogUtil.showLogI(TAG,"result:" + result);
        // True when at least one row matched; an unknown id changes 0 rows and gives false.
        if (result >= 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 更改表中msgid对应数据的voiceReadFlag状态
     */
    public static boolean UpdateUserVoiceReadFlag(String msgid, String voiceReadFlag) {
        //创建数据库工具
        UccOpenHelper openHelper = new UccOpenHelper(ContextHelper.getContext());
        //打开数据库，实现可读可写
        SQLiteDatabase database = openHelper.getWritableDatabase();
        // 创建对象封装要更新的数据
        ContentValues values = new ContentValues();
        // Stored as the given string in the voiceReadFlag column added by UccOpenHelper.
        values.put("voiceReadFlag", voiceReadFlag);
        // 第一个参数：表名
        // 第二个参数：更新的数据
        // 第三个参数：where条件
        // 第四个参数：where条件中的参数
        String whereClause = "msgid =?";
        String[] whereArgs = {msgid};
        // Returns the count of changed rows; it is 0 when no row carries this id.
        int result = database.update(TableUtils.MESSAGE_TRANSPORT_TABLE_KEY, values, whereClause, whereArgs);
        database.close();
        LogUtil.showLogI(TAG,"result:" + result);
        if (result >= 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 更改表中msgID对应数据的content
     */
    public static boolean UpdateUserContentPath(String msgid, String content) {
        //创建数据库工具
        UccOpenHelper openHelper = new UccOpenHelper(ContextHelper.getContext());
        //打开数据库，实现可读可写
        SQLiteDatabase database = openHelper.getWritableDatabase();
        // 创建对象封装要更新的数据
        ContentValues values = new ContentValues();
        // Overwrites the content column with the given string for the matching rows.
        values.put("content", content);
        // 第一个参数：表名
        // 第二个参数：更新的数据
        // 第三个参数：where条件
        // 第四个参数：where条件中的参数
        String whereClause = "msgID=?";
        String[] whereArgs = {msgid};
        // Returns the count of changed rows; it is 0 when no row carries this id.
        int result = database.update(TableUtils.MESSAGE_TRANSPORT_TABLE_KEY, values, whereClause, whereArgs);
        database.close();
        LogUtil.showLogI(TAG,"result:" + result);
        if (result >= 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 更改表中msgID对应数据的imgPath本地资源路径
     */
    public static boolean UpdateUserFilePath(String msgid, String path) {
        //创建数据库工具
        UccOpenHelper openHelper = new UccOpenHelper(ContextHelper.getContext());
        //打开数据库，实现可读可写
        SQLiteDatabase database = openHelper.getWritableDatabase();
        // 创建对象封装要更新的数据
        ContentValues values = new ContentValues();
        // Overwrites only imgPath and leaves the other columns of the matching rows untouched.
        values.put("imgPath", path);
        // 第一个参数：表名
        // 第二个参数：更新的数据
        // 第三个参数：where条件
        // 第四个参数：where条件中的参数
        String whereClause = "msgID=?";
        String[] whereArgs = {msgid};
        // Returns the count of changed rows; it is 0 when no row carries this id.
        int result = database.update(TableUtils.MESSAGE_TRANSPORT_TABLE_KEY, values, whereClause, whereArgs);
        database.close();
        LogUtil.showLogI(TAG,"result:" + result);
        if (result >= 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 移除表中所有数据
     */
    public static boolean RemoveAllMessage() {
        //创建数据库工具
        UccOpenHelper openHelper = new UccOpenHelper(ContextHelper.getContext());
        //打开数据库，实现可读可写
        SQLiteDatabase database = openHelper.getWritableDatabase();
        //删除表中数据
        int result = database.delete(TableUtils.MESSAGE_TRANSPORT_TABLE_KEY, null, null);
        // The delete has no where clause and targets every row; the database is closed before the
        // count is checked.
        database.close();
        // True only when the returned count is at least 1, so calling this on an already empty
        // table gives false.
        if (result >= 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 删除表中msgid对应数据
     */
    public static boolean RemovePositionMessage(String msgid) {
        //创建数据库工具
        UccOpenHelper openHelper = new UccOpenHelper(ContextHelper.getContext());
        //打开数据库，实现可读可写
        SQLiteDatabase database = openHelper.getWritableDatabase();
        // 第一个参数：表名
        // 第二个参数：where条件
        // 第三个参数：where条件中的参数
        String whereClause = "msgid=?";
        // The id is bound as a parameter and compared with =, so unlike the LIKE lookups, wildcard
        // characters in it have no effect.
        String[] whereArgs = {msgid};
        int result = database.delete(TableUtils.MESSAGE_TRANSPORT_TABLE_KEY, whereClause, whereArgs);
        database.close();
        // True when at least one row with this id was deleted.
        if (result >= 1) {
            return true;
        } else {
            return false;
        }
    }

}
