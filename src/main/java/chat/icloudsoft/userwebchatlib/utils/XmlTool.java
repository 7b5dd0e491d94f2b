/*
 * Builds the XML requests sent to the chat server and parses XML replies with dom4j. The builders
 * join strings into imcc documents with a command code, IsWebSocket set to 1, a cache-sequence and
 * the host and customer im numbers. Only message content and property values go through escapeText
 * or escapeAttribute; all other arguments are inserted as given. The parsers read through
 * createSafeReader and return a direct child's text, the first matching descendant, or a list of
 * multi-image-text items. xml2JSON converts a reply to JSON text.
 */
package chat.icloudsoft.userwebchatlib.utils;

import chat.icloudsoft.userwebchatlib.data.bean.MessBean;
import chat.icloudsoft.userwebchatlib.data.bean.MultiImageTextBean;
import chat.icloudsoft.userwebchatlib.data.bean.PropertyInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.json.JSONException;
import org.json.XML;
import org.xml.sax.SAXException;

public class XmlTool {

    /**
     * 获取消息通知
     *
     * @param hostid     主机u号
     * @param custid     客户的u号
     * @param sequence   cache-sequence标记
     * @return
     */
    public static String sendReturnMessageXml(String hostid, String custid, String sequence) {
        // Asks for unread messages: command sendmessage2 with the fixed body getunreadmessage.
        // Every call gets a new random UUID as msgID and the current epoch milliseconds as
        // date-time. XML allows the space inside the closing cust-im-number tag.
        String xml = "<?xml version=\"1.0\" encoding=\"gbk\"?>"
                + "<imcc><command><code>sendmessage2</code></command>"
                + "<request><msgID>"
                + UUID.randomUUID().toString()
                + "</msgID><IsWebSocket>1</IsWebSocket><cache-sequence>"
                + sequence
                + "</cache-sequence><host-im-number>"
                + hostid
                + "</host-im-number><cust-im-number>"
                + custid
                + "</cust-im-number ><message message-type=\"0\" date-time=\""
                + System.currentTimeMillis()
                + "\">getunreadmessage</message></request></imcc>";
        return xml;

    }

    /**
     * 主动发送一个默认消息，并附带客户属性
     *
     * @param hostid
     * @param custid
     * @param sequence
     * @param msgid
     * @param info
     * @return
     */
    public static String sendInitXml(String hostid, String custid, String sequence, String msgid, PropertyInfo info) {
        // Opening message with body default:SigT= followed by customer properties. The msgID comes
        // from the caller. Each property value is escaped for a double-quoted attribute, but
        // info.params is appended raw inside properties, so it must already be property markup,
        // such as the string elementORaddAttribute returns.
        String xml = "<?xml version=\"1.0\" encoding=\"gbk\"?>"
                + "<imcc><command><code>sendmessage2</code></command>"
                + "<request><msgID>"
                + msgid
                + "</msgID><IsWebSocket>1</IsWebSocket><cache-sequence>"
                + sequence
                + "</cache-sequence><host-im-number>"
                + hostid
                + "</host-im-number><cust-im-number>"
                + custid
                + "</cust-im-number ><message message-type=\"0\" date-time=\""
                + System.currentTimeMillis()
                + "\">default:SigT=</message><properties><property key=\"imUserNick\" value=\"" + escapeAttribute(info.imUserNick) + "\"/>"
                + "<property key=\"imUserCityId\" value=\"" + escapeAttribute(info.imUserCityId) + "\"/>"
                + "<property key=\"imUserIP\" value=\"" + escapeAttribute(info.imUserIP) + "\"/>"
                + "<property key=\"imUserBirthday\" value=\"" + escapeAttribute(info.imUserBirthday) + "\"/>"
                + "<property key=\"imUserGender\" value=\"" + escapeAttribute(info.imUserGender) + "\"/>"
                + "<property key=\"strIMUserheadimgurl\" value=\"" + escapeAttribute(info.strIMUserheadimgurl) + "\"/>"
                +info.params
                + "</properties></request></imcc>";
        return xml;

    }


    /**
     * 主动发送一个默认消息，并附带客户属性
     *
     * @param hostid
     * @param custid
     * @param sequence
     * @param msgid
     * @param info
     * @return
     */

    public static String sendWholeInitXml(String hostid, String custid, String sequence, String msgid, PropertyInfo info) {
        // Gives the same document as sendInitXml for the same arguments; only the date-time, taken
        // at call time, can differ.
        String xml = "<?xml version=\"1.0\" encoding=\"gbk\"?>"
                + "<imcc><command><code>sendmessage2</code></command>"
                + "<request><msgID>"
                + msgid
                + "</msgID><IsWebSocket>1</IsWebSocket><cache-sequence>"
                + sequence
                + "</cache-sequence><host-im-number>"
                + hostid
                + "</host-im-number><cust-im-number>"
                + custid
                + "</cust-im-number ><message message-type=\"0\" date-time=\""
                + System.currentTimeMillis()
                + "\">default:SigT=</message><properties><property key=\"imUserNick\" value=\"" + escapeAttribute(info.imUserNick) + "\"/>"
                + "<property key=\"imUserCityId\" value=\"" + escapeAttribute(info.imUserCityId) + "\"/>"
                + "<property key=\"imUserIP\" value=\"" + escapeAttribute(info.imUserIP) + "\"/>"
                + "<property key=\"imUserBirthday\" value=\"" + escapeAttribute(info.imUserBirthday) + "\"/>"
                + "<property key=\"imUserGender\" value=\"" + escapeAttribute(info.imUserGender) + "\"/>"
                + "<property key=\"strIMUserheadimgurl\" value=\"" + escapeAttribute(info.strIMUserheadimgurl) + "\"/>"
                +info.params
                + "</properties></request></imcc>";
        return xml;

    }


    /**
     * 主动发送一个默认消息，并附带客户属性（不含头像地址）
     *
     * @param hostid
     * @param custid
     * @param sequence
     * @param msgid
     * @param info
     * @return
     */

    public static String sendInitXmlNoLogo(String hostid, String custid, String sequence, String msgid, PropertyInfo info) {
        // Same as sendInitXml, minus the strIMUserheadimgurl property.
        String xml = "<?xml version=\"1.0\" encoding=\"gbk\"?>"
                + "<imcc><command><code>sendmessage2</code></command>"
                + "<request><msgID>"
                + msgid
                + "</msgID><IsWebSocket>1</IsWebSocket><cache-sequence>"
                + sequence
                + "</cache-sequence><host-im-number>"
                + hostid
                + "</host-im-number><cust-im-number>"
                + custid
                + "</cust-im-number ><message message-type=\"0\" date-time=\""
                + System.currentTimeMillis()
                + "\">default:SigT=</message><properties><property key=\"imUserNick\" value=\"" + escapeAttribute(info.imUserNick) + "\"/>"
                + "<property key=\"imUserCityId\" value=\"" + escapeAttribute(info.imUserCityId) + "\"/>"
                + "<property key=\"imUserIP\" value=\"" + escapeAttribute(info.imUserIP) + "\"/>"
                + "<property key=\"imUserBirthday\" value=\"" + escapeAttribute(info.imUserBirthday) + "\"/>"
                + "<property key=\"imUserGender\" value=\"" + escapeAttribute(info.imUserGender) + "\"/>"
                +info.params
                + "</properties></request></imcc>";
        return xml;

    }

    /**
     * 获取聊天的记录
     *
     * @param hostid   主机u号
     * @param custid   客户的u号
     * @param sequence cache-sequence标记
     * @return
     */
    public static String sendgetCacheXml(String hostid, String custid, String sequence, String type) {
        // Asks for cached history of the given cache-type from sequence. The page size is fixed at
        // 100 and the msgID element is left empty.
        String xml = "<?xml version=\"1.0\" encoding=\"gbk\"?>" +
                "<imcc><command><code>getcache2</code></command><request><msgID></msgID><IsWebSocket>1</IsWebSocket> <cache-type>" +
                type +
                "</cache-type><cache-sequence>" + sequence + "</cache-sequence><cache-size>100</cache-size><host-im-number>" +
                hostid +
                "</host-im-number><cust-im-number>"
                + custid
                + "</cust-im-number ></request></imcc>";
        return xml;
    }


    /**
     * 根据消息对象拼接发送消息的xml
     *
     * @param bean
     * @return
     */
    public static String sendMessage2(MessBean bean) {
        // A null bean returns an empty string instead of XML. If imcc, request or message is null,
        // the chained getters still throw NullPointerException.
        if (bean == null) return "";
        MessBean.ImccBean.RequestBean.MessageBean message = bean.getImcc().getRequest().getMessage();
        // Unlike the other builders, the command code, msgID and date-time come from the bean, so
        // a resent bean keeps its first time. Only the content is escaped: a<b&c becomes
        // a&lt;b&amp;c.
        String xml = "<?xml version=\"1.0\" encoding=\"gbk\"?>"
                + "<imcc><command><code>" + bean.getImcc().getCommand().getCode() + "</code></command>"
                + "<request>"
                + "<IsWebSocket>1</IsWebSocket>"
                + "<cache-sequence>" + bean.getImcc().getRequest().getSequence() + "</cache-sequence>"
                + "<host-im-number>" + bean.getImcc().getRequest().getHostimnumber() + "</host-im-number>"
                + "<cust-im-number>" + bean.getImcc().getRequest().getCustimnumber() + "</cust-im-number >"
                + "<msgID>" + bean.getImcc().getRequest().getmsgID() + "</msgID>"
                + "<message message-type=\"0\" date-time=\"" + message.getDatetime() + "\">" + escapeText(message.getContent()) + "</message>"
                + "</request></imcc>";
        return xml;
    }

    /**
     * 转义元素文本中的xml特殊字符
     */
    private static String escapeText(String text) {
        if (text == null) return null;
        // The ampersand must be replaced first, or the &lt; just produced would turn into
        // &amp;lt;. Quotes stay as they are because element text does not need them. Null comes
        // back as null.
        return text.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;");
    }

    /**
     * 转义属性值中的xml特殊字符
     */
    private static String escapeAttribute(String value) {
        if (value == null) return null;
        // Adds &quot; on top of escapeText, so a value cannot close the double-quoted attribute it
        // sits in: say "hi" becomes say &quot;hi&quot;. Single quotes are left alone, since every
        // builder quotes with double quotes.
        return escapeText(value).replace("\"", "&quot;");
    }


    /**
     * xml转成json
     *
     * @param xml
     * @return
     */
    public static String xml2JSON(String xml) {
        try {
            // org.json turns elements into keys and repeated sibling elements into arrays. On
            // JSONException the error goes to standard error and an empty string is returned.
            return XML.toJSONObject(xml).toString();
        } catch (JSONException e) {
            System.err.println("xml->json失败" + e.getLocalizedMessage());
        }

        return "";
    }

    /**
     * 创建不加载外部实体的解析器
     */
    private static SAXReader createSafeReader() {
        // Turns off external general entities, external parameter entities and external DTD
        // loading. If the parser rejects a feature, the stack trace is printed, the remaining
        // setFeature calls are skipped, and the reader is returned anyway.
        SAXReader reader = new SAXReader();
        try {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
            e.printStackTrace();
        }
        return reader;
    }

    /**
     * 解析xml的根节点下一级的节点
     *
     * @param str
     * @return
     * @throws UnsupportedEncodingException
     * @throws org.dom4j.DocumentException
     */
    public static String analyzeNode(String str, String tag) throws UnsupportedEncodingException, org.dom4j.DocumentException {
        SAXReader reader = createSafeReader();
        String nodeText = null;

        // The text is encoded to UTF-8 bytes and read back through a UTF-8 Reader. The parser
        // therefore gets characters, and the gbk in the XML declaration does not affect decoding.
        ByteArrayInputStream stream = new ByteArrayInputStream(str.getBytes("UTF-8"));
        Document doc = reader.read(new InputStreamReader(stream, "UTF-8"));
        Element root = doc.getRootElement();
        List<Element> elementList = root.elements();
        // Only direct children of the root are checked, and the loop keeps going after a match.
        // With two matching children the last one's text wins; with none, the result is null.
        // getStringValue joins the text of all descendants.
        for (Element childElement : elementList) {
            if (childElement.getName().equals(tag)) {
                nodeText = childElement.getStringValue();
            }
        }
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return nodeText;
    }

    /**
     * 查找任一子节点的值
     *
     * @param str
     * @param tag
     * @return
     * @throws UnsupportedEncodingException
     * @throws org.dom4j.DocumentException
     */
    public static String analyzeNodeText(String str, String tag) throws UnsupportedEncodingException, org.dom4j.DocumentException {
        SAXReader reader = createSafeReader();
        // A StringReader skips the byte round trip that analyzeNode does. Parse errors are thrown
        // as DocumentException.
        Document doc = reader.read(new StringReader(str));
        Element root = doc.getRootElement();
        return getChildElements(root, tag);
    }

    /**
     * 递归查找第一个名为tag的子节点的值
     */
    public static String getChildElements(Element element, String tag) {
        // Searches depth-first in document order. A direct match returns its text even when empty,
        // but an empty result from deeper down is passed over and the search goes on. Example:
        // searching c in <a><b><c/></b><c>x</c></a> from a, the nested empty c gives "", which is
        // skipped, and the second c returns x. Returns null when nothing matches.
        String str = null;
        List<Element> elements = element.elements();
        if (elements.size() > 0) {
            for (Element childElement : elements) {
                if (childElement.getName().equals(tag)) {
                    return childElement.getStringValue();
                } else {
                    str = getChildElements(childElement, tag);
                    if (str != null && !"".equals(str)) {
                        return str;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 添加根节点下的子节点
     */
    public static Element addElement(Element element, String name) {
        return element.addElement(name);
    }

    /**
     * 创建root节点 并为该节点添加属性
     *
     * @param pname
     * @param name
     * @param value
     * @return
     */
    public static String elementORaddAttribute(String pname, String name, String value) {
        // Builds a lone element in a new document. asXML writes only the element, so the gbk set
        // here never shows. Example: property, imUserNick, Tom gives <property key="imUserNick"
        // value="Tom"/>, the shape the init builders put inside properties.
        Document doc = DocumentHelper.createDocument();
        doc.setXMLEncoding("gbk");
        Element propertieElement = doc.addElement(pname);
        addAttribute(propertieElement, "key", name);
        addAttribute(propertieElement, "value", value);
        return propertieElement.asXML();
    }

    /**
     * 添加属性值
     *
     * @param name
     * @param value
     */
    public static void addAttribute(Element element, String name, String value) {
        element.addAttribute(name, value);
    }

    /**
     * 解析多图文消息
     *
     * @param str
     * @return
     * @throws UnsupportedEncodingException
     * @throws org.dom4j.DocumentException
     */
    public static List<MultiImageTextBean> analyzeMultiImageText(String str) throws UnsupportedEncodingException, org.dom4j.DocumentException {
        // Every direct child of the root becomes one MultiImageTextBean, whatever its name, in
        // document order. Inside it, Title, Description, PicUrl and Url fill the matching fields;
        // a repeated tag overwrites the earlier value and other tags are ignored. An item with
        // none of these still adds an empty bean, and a root with no children gives an empty list.
        SAXReader reader = createSafeReader();

        ByteArrayInputStream stream = new ByteArrayInputStream(str.getBytes("UTF-8"));
        Document doc = reader.read(new InputStreamReader(stream, "UTF-8"));
        Element root = doc.getRootElement();
        ArrayList<MultiImageTextBean> list = new ArrayList<>();
        List<Element> elementList = root.elements();
        for (Element itemElement : elementList) {
            MultiImageTextBean bean = new MultiImageTextBean();
            List<Element> elements = itemElement.elements();
            for (Element childElement : elements) {
                if (childElement.getName().equals("Title")) {
                    bean.Title = childElement.getStringValue();
                } else if (childElement.getName().equals("Description")) {
                    bean.Description = childElement.getStringValue();
                } else if (childElement.getName().equals("PicUrl")) {
                    bean.PicUrl = childElement.getStringValue();
                } else if (childElement.getName().equals("Url")) {
                    bean.Url = childElement.getStringValue();
                }
            }
            list.add(bean);
        }
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }

}
