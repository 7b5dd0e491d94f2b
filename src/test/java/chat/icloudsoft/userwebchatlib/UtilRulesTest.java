/*
 * Exercises the helpers the chat relies on directly, without driving the screen: each test builds
 * its input by hand and checks the helper's output. The inputs are an old-version database file,
 * raw acknowledgement frames, fixed dates and sizes, and text with characters XML must escape. The
 * database test must create its file before DbMessTransUtils opens it. The acknowledgement test
 * must remove its listener afterwards, because the listener is set on the instance returned by
 * getInstance.
 */
package chat.icloudsoft.userwebchatlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import chat.icloudsoft.userwebchatlib.data.bean.MessBean;
import chat.icloudsoft.userwebchatlib.data.bean.PropertyInfo;
import chat.icloudsoft.userwebchatlib.data.callback.RequestCallBack;
import chat.icloudsoft.userwebchatlib.data.local.DbMessTransUtils;
import chat.icloudsoft.userwebchatlib.data.local.TableUtils;
import chat.icloudsoft.userwebchatlib.service.SendMessage2Impl;
import chat.icloudsoft.userwebchatlib.utils.TextUtil;
import chat.icloudsoft.userwebchatlib.utils.TimeUtil;
import chat.icloudsoft.userwebchatlib.utils.XmlTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules the chat rests on: database upgrade, acknowledgements, time, sizes and XML building. */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest extends ChatTestSupport {

    @Test
    public void versionOneDatabaseIsUpgradedWithTheVoiceColumns() {
        // This helper uses the same database name at version 1 and creates the file from
        // TableUtils.MESSAGE_TRANSPORT_TABLE alone. It stands in for an older install that
        // DbMessTransUtils must then open and upgrade.
        SQLiteOpenHelper v1 = new SQLiteOpenHelper(RuntimeEnvironment.getApplication(), "imcc_user.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL(TableUtils.MESSAGE_TRANSPORT_TABLE);
            }

            // Left empty because this helper only ever opens at version 1.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // Opening once writes the file with version 1; closing it leaves the file free for
        // DbMessTransUtils.
        v1.getWritableDatabase().close();

        MessBean voice = message(CUST, "<weixin><voice>v.amr</voice></weixin>", null);
        voice.getImcc().getRequest().setvoiceLeng("7");
        voice.getImcc().getRequest().setvoiceReadFlag("1");
        // voiceLeng and voiceReadFlag can only come back from the query if the upgraded table
        // stores them, and the msgID check ties the read row to this bean.
        DbMessTransUtils.AddMT(voice);

        List<MessBean> stored = DbMessTransUtils.QueryAllData();
        assertEquals(1, stored.size());
        assertEquals("7", stored.get(0).getImcc().getRequest().getvoiceLeng());
        assertEquals("1", stored.get(0).getImcc().getRequest().getvoiceReadFlag());
        assertEquals(voice.getImcc().getRequest().getmsgID(), stored.get(0).getImcc().getRequest().getmsgID());
    }

    @Test
    public void acknowledgementCodesReachTheBackPackListener() {
        final List<String> got = new ArrayList<>();
        SendMessage2Impl impl = SendMessage2Impl.getInstance();
        // Results are recorded as strings, so the order and the mix of successes and failures are
        // checked in one assertion.
        impl.getBackPackMessListener(new RequestCallBack<String>() {
            @Override
            public void onSuccess(String msgId) {
                got.add("ok:" + msgId);
            }

            @Override
            public void onFailed(int code, String msg) {
                got.add("failed:" + code);
            }
        });
        try {
            // Codes 200 and 0 both count as success and carry the frame's msgID. Code 500 reaches
            // onFailed with -1 rather than the server's code, as the expected list shows.
            impl.DisposeSendMessage2(ack("200", "m-1"));
            impl.DisposeSendMessage2(ack("0", "m-2"));
            impl.DisposeSendMessage2(ack("500", "m-3"));
        } finally {
            // Cleared in finally so that later tests using the same instance do not get these
            // callbacks.
            impl.setCleanBackPackMessListener();
        }
        assertEquals(Arrays.asList("ok:m-1", "ok:m-2", "failed:-1"), got);
    }

    private static String ack(String code, String msgId) {
        // The same shape ChatServer sends in reply to a sendmessage2 frame: command, code and
        // msgID only.
        return "<imcc><command>sendmessage2</command><code>" + code + "</code><msgID>" + msgId + "</msgID></imcc>";
    }

    @Test
    public void timeTextAndSizes() {
        Calendar c = Calendar.getInstance();
        c.clear();
        // clear() first zeroes the milliseconds and every other field, so the expected millis
        // match a parse that has no sub-second part.
        c.set(2024, Calendar.MARCH, 5, 14, 30, 15);
        // The receiving code parses with this "yyy" pattern.
        assertEquals(c.getTimeInMillis(), TimeUtil.stringToLong("2024-03-05 14:30:15", "yyy-MM-dd HH:mm:ss"));
        // Unparseable text gives 0 rather than an exception.
        assertEquals(0, TimeUtil.stringToLong("not a time", "yyy-MM-dd HH:mm:ss"));

        // Sizes below 1024 stay in bytes, and each factor of 1024 moves up one unit with one
        // decimal; for example, 1536 / 1024 = 1.5 gives "1.5KB".
        assertEquals("1023.0B", TextUtil.getSizeSting(1023));
        assertEquals("1.0KB", TextUtil.getSizeSting(1024));
        assertEquals("1.5KB", TextUtil.getSizeSting(1536));
        assertEquals("1.0MB", TextUtil.getSizeSting(1024 * 1024));
        assertEquals("1.0GB", TextUtil.getSizeSting(1024L * 1024 * 1024));
    }

    @Test
    public void builtXmlEscapesTextAndPropertiesFitTheGreeting() throws Exception {
        // The text holds &, < and >, which must be escaped in element text, and quotes, which may
        // stay as they are.
        MessBean bean = message(CUST, "a<b> & \"c\"", "1");
        String frame = XmlTool.sendMessage2(bean);
        assertTrue(frame.contains("a&lt;b&gt; &amp; \"c\""));
        // Reading the node back must undo the escaping exactly.
        assertEquals("a<b> & \"c\"", XmlTool.analyzeNodeText(frame, "message"));

        // The property is built as a fragment with no XML declaration, because it is embedded as
        // it stands inside the greeting.
        String property = XmlTool.elementORaddAttribute("property", "vip", "gold & <silver>");
        assertFalse(property.contains("<?xml"));
        PropertyInfo info = new PropertyInfo();
        info.imUserNick = "Li \"Lei\" <3";
        info.params = property;
        // Parsing the whole greeting with dom4j proves it is well-formed, and it gives back the
        // nick and params values unescaped.
        String greeting = XmlTool.sendInitXml(HOST, CUST, "0", "g-1", info);
        Document doc = DocumentHelper.parseText(greeting);
        List<Element> props = doc.getRootElement().element("request").element("properties").elements("property");
        assertEquals("Li \"Lei\" <3", props.get(0).attributeValue("value"));
        // The property built from params comes last, after the nick's property at the front.
        Element last = props.get(props.size() - 1);
        assertEquals("vip", last.attributeValue("key"));
        assertEquals("gold & <silver>", last.attributeValue("value"));
    }

    @Test
    public void receivedXmlKeepsItsTextWhateverEncodingItDeclares() throws Exception {
        // The declaration names gbk although the string is already Java text; both readers must
        // still return the Chinese text unchanged.
        String gbk = "<?xml version=\"1.0\" encoding=\"gbk\"?>";
        assertEquals("图片.png", XmlTool.analyzeNode(gbk + "<weixin><img>图片.png</img></weixin>", "img"));
        assertEquals("标题", XmlTool.analyzeMultiImageText(gbk + "<yx><item><Title>标题</Title></item></yx>").get(0).Title);
    }
}
