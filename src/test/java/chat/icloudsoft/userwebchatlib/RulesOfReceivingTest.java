/*
 * Pins down the storage-side duplicate checks and the text matchers that received messages rest
 * on, with Robolectric supplying an application context for the database helpers. The first test
 * stores rows one at a time and reads both duplicate checks after each step: judgeRepeatData turns
 * false at the first stored row with the same time and sequence, while judgeRepeatServer turns
 * false only at the second. The second test feeds literal strings to the MatchUtils splitters and
 * checks segment text, click targets, click kinds and match offsets.
 */
package chat.icloudsoft.userwebchatlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import chat.icloudsoft.userwebchatlib.data.bean.ClickTextBean;
import chat.icloudsoft.userwebchatlib.data.bean.MatchBean;
import chat.icloudsoft.userwebchatlib.data.bean.MessBean;
import chat.icloudsoft.userwebchatlib.data.local.DbMessTransUtils;
import chat.icloudsoft.userwebchatlib.utils.ContextHelper;
import chat.icloudsoft.userwebchatlib.utils.InitEmojiUtils;
import chat.icloudsoft.userwebchatlib.utils.MatchUtils;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules receiving rests on: the duplicate checks and the content matchers. */
@RunWith(RobolectricTestRunner.class)
public class RulesOfReceivingTest {

    @Test
    public void duplicateChecksCountStoredRowsByTimeAndSequenceOrMsgId() {
        ContextHelper.setContext(RuntimeEnvironment.getApplication());
        String time = "1700000000000";
        // With nothing stored, both checks answer true, so true means the message counts as new.
        assertTrue(DbMessTransUtils.judgeRepeatData(time, "7"));
        assertTrue(DbMessTransUtils.judgeRepeatServer(time, "7"));

        DbMessTransUtils.AddMT(stored("m1", time, "7"));
        DbMessTransUtils.AddMT(stored("m2", time, "8")); // same time, other sequence: no repeat of 7
        // One row now has this time and sequence, so judgeRepeatData already reports a repeat
        // while judgeRepeatServer still answers true.
        assertFalse(DbMessTransUtils.judgeRepeatData(time, "7"));
        assertTrue(DbMessTransUtils.judgeRepeatServer(time, "7"));
        // The same sequence under a time one unit later matches no stored row, so time and
        // sequence must both agree for a repeat.
        assertTrue(DbMessTransUtils.judgeRepeatData("1700000000001", "7"));

        // A second row with this time and sequence 7; only now does judgeRepeatServer turn false,
        // so it needs two matching rows.
        DbMessTransUtils.AddMT(stored("m3", time, "7"));
        assertFalse(DbMessTransUtils.judgeRepeatData(time, "7"));
        assertFalse(DbMessTransUtils.judgeRepeatServer(time, "7"));

        // This check goes by msgId alone: m2 is stored, so it answers false; m4 never was, so it
        // answers true.
        assertFalse(DbMessTransUtils.judgeMessageStautsData("m2"));
        assertTrue(DbMessTransUtils.judgeMessageStautsData("m4"));
    }

    @Test
    public void matchersSplitClickTextFindEmojiKeysAndPickTheImageBlock() {
        // Each bracket becomes its own segment, with the label before the bar and the target after
        // it; TEXT_CMD gives clickType "0", TEXT_LINK gives "1", and plain text between tokens has
        // null click and type.
        List<ClickTextBean> parts = MatchUtils.matchClickString(
                "Pick [TEXT_CMD:Yes|yes please] or [TEXT_LINK:Site|http://example.com/a] now");
        assertEquals(5, parts.size());
        assertClick(parts.get(0), "Pick ", null, null);
        assertClick(parts.get(1), "Yes", "yes please", "0");
        assertClick(parts.get(2), " or ", null, null);
        assertClick(parts.get(3), "Site", "http://example.com/a", "1");
        assertClick(parts.get(4), " now", null, null);
        // Adjacent tokens yield exactly two segments, so no empty plain segment is added before,
        // between or after them.
        parts = MatchUtils.matchClickString("[TEXT_LINK:a|http://b/][TEXT_CMD:c|d]");
        assertEquals(2, parts.size());
        assertClick(parts.get(0), "a", "http://b/", "1");
        assertClick(parts.get(1), "c", "d", "0");
        // A token without the bar is not recognised, and the whole input comes back as one plain
        // segment.
        parts = MatchUtils.matchClickString("plain [TEXT_CMD:no bar]");
        assertEquals(1, parts.size());
        assertClick(parts.get(0), "plain [TEXT_CMD:no bar]", null, null);

        // the pattern the chat list uses for emoji keys
        String keys = "\\[[0-9a-zA-Z\\u4e00-\\u9fa5]+\\]";
        // matchDesc returns every match of the pattern, emoji key or not, with start inclusive and
        // end exclusive: in "a[f001]b[zzz]", "[f001]" spans 1 to 7 and "[zzz]" spans 8 to 13.
        List<MatchBean> found = MatchUtils.matchDesc(keys, "a[f001]b[zzz]", InitEmojiUtils.initFaceMap());
        assertEquals(2, found.size());
        assertEquals("[f001]", found.get(0).desc);
        assertEquals(R.drawable.f001, found.get(0).drawable_id);
        assertEquals(1, found.get(0).start);
        assertEquals(7, found.get(0).end);
        assertNull(found.get(1).desc); // not an emoji key
        assertEquals(8, found.get(1).start);
        assertEquals(13, found.get(1).end);
        // No match gives an empty list; this call passes the mFaceMap field rather than building
        // the map again.
        assertTrue(MatchUtils.matchDesc(keys, "no keys", InitEmojiUtils.mFaceMap).isEmpty());

        // Only the first img block is returned, wrapper tags included, even though a second one
        // follows.
        assertEquals("<weixin><img>a.png</img></weixin>", MatchUtils.matchImgRule(
                "look <weixin><img>a.png</img></weixin> and <weixin><img>b.png</img></weixin>"));
        // A wrapper that holds no img element gives null.
        assertNull(MatchUtils.matchImgRule("<weixin><voice>a.amr</voice></weixin>"));
    }

    /**
     * Compares the three fields a segment carries; null click and clickType mark plain text.
     */
    private static void assertClick(ClickTextBean bean, String desc, String click, String clickType) {
        assertEquals(desc, bean.desc);
        assertEquals(click, bean.click);
        assertEquals(clickType, bean.clickType);
    }

    /**
     * Builds the smallest nested message stored here: msgId and sequence on the request, datetime
     * and content on the message, plus an empty CommandBean.
     */
    private static MessBean stored(String msgId, String time, String sequence) {
        MessBean.ImccBean.RequestBean.MessageBean message = new MessBean.ImccBean.RequestBean.MessageBean();
        message.setContent("text");
        message.setDatetime(time);
        MessBean.ImccBean.RequestBean request = new MessBean.ImccBean.RequestBean();
        request.setmsgID(msgId);
        request.setSequence(sequence);
        request.setMessage(message);
        MessBean.ImccBean imcc = new MessBean.ImccBean();
        imcc.setCommand(new MessBean.ImccBean.CommandBean());
        imcc.setRequest(request);
        MessBean bean = new MessBean();
        bean.setImcc(imcc);
        return bean;
    }
}
