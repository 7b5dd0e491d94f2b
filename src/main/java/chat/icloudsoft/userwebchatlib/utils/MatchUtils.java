/*
 * Parses chat message text with regular expressions into image markup, multi-item image-text
 * beans, clickable segments and emoji positions. Each method works on one content string and
 * returns new objects; only the compiled patterns are shared.
 */
package chat.icloudsoft.userwebchatlib.utils;

import chat.icloudsoft.userwebchatlib.data.bean.ClickTextBean;
import chat.icloudsoft.userwebchatlib.data.bean.MatchBean;
import chat.icloudsoft.userwebchatlib.data.bean.MultiImageTextBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 消息内容的匹配规则
 */
public class MatchUtils {

    /**
     * DOTALL lets the block span line breaks, and the lazy .*? stops at the first closing tag.
     */
    private static final Pattern IMG_PATTERN = Pattern.compile("<weixin><img>.*?</img></weixin>", Pattern.DOTALL);

    // [TEXT_CMD:显示文字|发送文字]  [TEXT_LINK:显示文字|链接]
    private static final Pattern CLICK_PATTERN = Pattern.compile("\\[(TEXT_CMD|TEXT_LINK):([^|\\]]*)\\|([^\\]]*)\\]");

    /**
     * 取出内容中的 <weixin><img>..</img></weixin> 部分，没有时返回null
     */
    public static String matchImgRule(String content) {
        Matcher matcher = IMG_PATTERN.matcher(content);
        if (matcher.find()) {
            // Only the first block is returned; later blocks are ignored.
            return matcher.group();
        }
        return null;
    }

    /**
     * 解析多图文内容，解析失败返回空列表
     */
    public static List<MultiImageTextBean> matchTuWenRule(String content) {
        try {
            // The marker is stripped before parsing; any exception, including one from null
            // content, ends in an empty list.
            return XmlTool.analyzeMultiImageText(content.replace("<yx>text</yx>", ""));
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * 把点击文本拆成按顺序的若干段：普通文字、TEXT_CMD(clickType "0")、TEXT_LINK(clickType "1")
     */
    public static List<ClickTextBean> matchClickString(String content) {
        List<ClickTextBean> list = new ArrayList<>();
        Matcher matcher = CLICK_PATTERN.matcher(content);
        int last = 0;
        // Example: "Hi [TEXT_CMD:Yes|yes] bye" gives "Hi ", then desc "Yes" with click "yes" and
        // type "0", then " bye".
        while (matcher.find()) {
            // Plain text is added only when some lies between matches, so adjacent commands
            // produce no empty segments.
            if (matcher.start() > last) {
                ClickTextBean text = new ClickTextBean();
                text.desc = content.substring(last, matcher.start());
                list.add(text);
            }
            ClickTextBean bean = new ClickTextBean();
            // The display text cannot contain | or ], while the click part may contain | but not
            // ].
            bean.desc = matcher.group(2);
            bean.click = matcher.group(3);
            bean.clickType = "TEXT_CMD".equals(matcher.group(1)) ? "0" : "1";
            list.add(bean);
            last = matcher.end();
        }
        // Empty content gives an empty list.
        if (last < content.length()) {
            ClickTextBean text = new ClickTextBean();
            text.desc = content.substring(last);
            list.add(text);
        }
        return list;
    }

    /**
     * 按顺序列出每个匹配及其位置；faceMap中有该key时填入desc和drawable_id
     */
    public static List<MatchBean> matchDesc(String regex, String content, Map<String, Integer> faceMap) {
        List<MatchBean> list = new ArrayList<>();
        Matcher matcher = Pattern.compile(regex).matcher(content);
        while (matcher.find()) {
            MatchBean bean = new MatchBean();
            String key = matcher.group();
            bean.start = matcher.start();
            bean.end = matcher.end();
            // Matches that are not in faceMap are still listed with their positions, with desc and
            // drawable_id left unset.
            if (faceMap.containsKey(key)) {
                bean.desc = key;
                bean.drawable_id = faceMap.get(key);
            }
            list.add(bean);
        }
        return list;
    }
}
