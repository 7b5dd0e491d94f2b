/*
 * Gson model of a nested JSON message: an imcc object holding a command with a code, and a request
 * whose message object carries type, flags, time, font styling, the Kf fields and content. Gson
 * fills the private fields directly, using @SerializedName for the hyphenated keys and the field
 * names themselves for every other key, so getters and setters play no part in parsing. Keys
 * missing from the JSON leave ints at 0 and object references at null, so a chain such as
 * getImcc().getRequest().getMessage() can hit null at any level.
 */
package chat.icloudsoft.userwebchatlib.data.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Top-level wrapper whose only JSON key is imcc.
 */
public class ToyxBean {

    /**
     * imcc : {"command":{"code":""},"request":{"session-ticket":0,"host-im-number":0,"cust-im-number":"","message":{"message-type":0,"msg-flag":0,"date-time":"","IsKFFlag":0,"ServerType":0,"ServiceType":0,"ServerNo":0,"FontFamily":"","FontSize":"","FontColor":"","FontStyle":"","FontWeight":"","TextDecoration":"","MsgUUID":"","KfNumber":0,"KfRealName":"","KfHeadUrl":"","OtherMsgType":0,"content":0},"sequence":0,"msgID":""}}
     */

    private ImccBean imcc;

    /**
     * Returns null when the JSON had no imcc key or the object was built without setImcc.
     */
    public ImccBean getImcc() {
        return imcc;
    }

    public void setImcc(ImccBean imcc) {
        this.imcc = imcc;
    }

    /**
     * Declared static so Gson and callers can create it on its own with new ToyxBean.ImccBean(),
     * without an enclosing ToyxBean.
     */
    public static class ImccBean {
        /**
         * command : {"code":""}
         * request : {"session-ticket":0,"host-im-number":0,"cust-im-number":"","message":{"message-type":0,"msg-flag":0,"date-time":"","IsKFFlag":0,"ServerType":0,"ServiceType":0,"ServerNo":0,"FontFamily":"","FontSize":"","FontColor":"","FontStyle":"","FontWeight":"","TextDecoration":"","MsgUUID":"","KfNumber":0,"KfRealName":"","KfHeadUrl":"","OtherMsgType":0,"content":0},"sequence":0,"msgID":""}
         */

        private CommandBean command;
        /**
         * request carries the numbers, sequence and message body, while command carries only a
         * code string; either is null if its key is absent.
         */
        private RequestBean request;

        public CommandBean getCommand() {
            return command;
        }

        public void setCommand(CommandBean command) {
            this.command = command;
        }

        public RequestBean getRequest() {
            return request;
        }

        public void setRequest(RequestBean request) {
            this.request = request;
        }

        /**
         * Holds one string read from the key code.
         */
        public static class CommandBean {
            /**
             * code :
             */

            private String code;

            public String getCode() {
                return code;
            }

            public void setCode(String code) {
                this.code = code;
            }
        }

        /**
         * Hyphenated JSON keys are mapped to run-together field names, while sequence and msgID
         * use their field names as keys.
         */
        public static class RequestBean {
            /**
             * session-ticket : 0
             * host-im-number : 0
             * cust-im-number :
             * message : {"message-type":0,"msg-flag":0,"date-time":"","IsKFFlag":0,"ServerType":0,"ServiceType":0,"ServerNo":0,"FontFamily":"","FontSize":"","FontColor":"","FontStyle":"","FontWeight":"","TextDecoration":"","MsgUUID":"","KfNumber":0,"KfRealName":"","KfHeadUrl":"","OtherMsgType":0,"content":0}
             * sequence : 0
             * msgID :
             */

            @SerializedName("session-ticket")
            private int sessionticket;
            /**
             * Gson reads this from the key host-im-number; without the annotation it would look
             * for hostimnumber and leave the field at 0.
             */
            @SerializedName("host-im-number")
            private int hostimnumber;
            /**
             * cust-im-number is kept as a string while host-im-number is an int. A non-numeric
             * cust-im-number therefore parses fine, but a non-numeric host-im-number makes Gson's
             * parse fail.
             */
            @SerializedName("cust-im-number")
            private String custimnumber;
            /**
             * Null unless the JSON has a message object, so callers chaining getMessage() must
             * check it.
             */
            private MessageBean message;
            /**
             * Read from the key sequence by field name; renaming this field changes the key Gson
             * looks for.
             */
            private int sequence;
            /**
             * The key must be spelled msgID with this capitalisation, since Gson matches field
             * names case-sensitively by default.
             */
            private String msgID;

            /**
             * The value is an int, so a session-ticket beyond the int range makes Gson throw
             * JsonSyntaxException instead of truncating it.
             */
            public int getSessionticket() {
                return sessionticket;
            }

            public void setSessionticket(int sessionticket) {
                this.sessionticket = sessionticket;
            }

            public int getHostimnumber() {
                return hostimnumber;
            }

            public void setHostimnumber(int hostimnumber) {
                this.hostimnumber = hostimnumber;
            }

            /**
             * May be null if cust-im-number was absent, unlike the int getters, which fall back to
             * 0.
             */
            public String getCustimnumber() {
                return custimnumber;
            }

            public void setCustimnumber(String custimnumber) {
                this.custimnumber = custimnumber;
            }

            /**
             * Returns null when the request JSON had no message object.
             */
            public MessageBean getMessage() {
                return message;
            }

            public void setMessage(MessageBean message) {
                this.message = message;
            }

            public int getSequence() {
                return sequence;
            }

            public void setSequence(int sequence) {
                this.sequence = sequence;
            }

            /**
             * Getter names drop the hyphens and case of the JSON keys, but that has no effect on
             * parsing, because Gson binds through fields.
             */
            public String getMsgID() {
                return msgID;
            }

            public void setMsgID(String msgID) {
                this.msgID = msgID;
            }

            /**
             * Innermost object of the message; every field is filled by Gson from the key named in
             * its annotation or by its own field name.
             */
            public static class MessageBean {
                /**
                 * message-type : 0
                 * msg-flag : 0
                 * date-time :
                 * IsKFFlag : 0
                 * ServerType : 0
                 * ServiceType : 0
                 * ServerNo : 0
                 * FontFamily :
                 * FontSize :
                 * FontColor :
                 * FontStyle :
                 * FontWeight :
                 * TextDecoration :
                 * MsgUUID :
                 * KfNumber : 0
                 * KfRealName :
                 * KfHeadUrl :
                 * OtherMsgType : 0
                 * content : 0
                 */

                @SerializedName("message-type")
                private int messagetype;
                /**
                 * Maps the key msg-flag; a missing key leaves 0.
                 */
                @SerializedName("msg-flag")
                private int msgflag;
                /**
                 * date-time is kept as raw text, so no date parsing or validation happens here.
                 */
                @SerializedName("date-time")
                private String datetime;
                /**
                 * The field keeps the capitals of the JSON key IsKFFlag, because Gson uses the
                 * field name as the key; the getter name does not matter.
                 */
                private int IsKFFlag;
                private int ServerType;
                private int ServiceType;
                private int ServerNo;
                /**
                 * The six style fields are strings, so Gson accepts either quoted text or bare
                 * numbers for them and keeps the text as written.
                 */
                private String FontFamily;
                private String FontSize;
                private String FontColor;
                private String FontStyle;
                private String FontWeight;
                private String TextDecoration;
                /**
                 * Read from the key MsgUUID exactly as cased.
                 */
                private String MsgUUID;
                /**
                 * An int, so a quoted numeric value such as "7" still parses, but non-numeric text
                 * fails the whole parse.
                 */
                private int KfNumber;
                private String KfRealName;
                private String KfHeadUrl;
                /**
                 * Read from the key OtherMsgType; an absent key leaves 0.
                 */
                private int OtherMsgType;
                /**
                 * content is an int here, so a JSON content holding text rather than a number
                 * makes Gson throw JsonSyntaxException for the whole message.
                 */
                private int content;

                public int getMessagetype() {
                    return messagetype;
                }

                public void setMessagetype(int messagetype) {
                    this.messagetype = messagetype;
                }

                public int getMsgflag() {
                    return msgflag;
                }

                public void setMsgflag(int msgflag) {
                    this.msgflag = msgflag;
                }

                public String getDatetime() {
                    return datetime;
                }

                public void setDatetime(String datetime) {
                    this.datetime = datetime;
                }

                /**
                 * Returns 0 both for an explicit 0 and for a missing IsKFFlag key.
                 */
                public int getIsKFFlag() {
                    return IsKFFlag;
                }

                public void setIsKFFlag(int IsKFFlag) {
                    this.IsKFFlag = IsKFFlag;
                }

                public int getServerType() {
                    return ServerType;
                }

                public void setServerType(int ServerType) {
                    this.ServerType = ServerType;
                }

                public int getServiceType() {
                    return ServiceType;
                }

                public void setServiceType(int ServiceType) {
                    this.ServiceType = ServiceType;
                }

                public int getServerNo() {
                    return ServerNo;
                }

                public void setServerNo(int ServerNo) {
                    this.ServerNo = ServerNo;
                }

                public String getFontFamily() {
                    return FontFamily;
                }

                public void setFontFamily(String FontFamily) {
                    this.FontFamily = FontFamily;
                }

                public String getFontSize() {
                    return FontSize;
                }

                public void setFontSize(String FontSize) {
                    this.FontSize = FontSize;
                }

                public String getFontColor() {
                    return FontColor;
                }

                public void setFontColor(String FontColor) {
                    this.FontColor = FontColor;
                }

                public String getFontStyle() {
                    return FontStyle;
                }

                public void setFontStyle(String FontStyle) {
                    this.FontStyle = FontStyle;
                }

                public String getFontWeight() {
                    return FontWeight;
                }

                public void setFontWeight(String FontWeight) {
                    this.FontWeight = FontWeight;
                }

                public String getTextDecoration() {
                    return TextDecoration;
                }

                public void setTextDecoration(String TextDecoration) {
                    this.TextDecoration = TextDecoration;
                }

                public String getMsgUUID() {
                    return MsgUUID;
                }

                public void setMsgUUID(String MsgUUID) {
                    this.MsgUUID = MsgUUID;
                }

                public int getKfNumber() {
                    return KfNumber;
                }

                public void setKfNumber(int KfNumber) {
                    this.KfNumber = KfNumber;
                }

                public String getKfRealName() {
                    return KfRealName;
                }

                public void setKfRealName(String KfRealName) {
                    this.KfRealName = KfRealName;
                }

                public String getKfHeadUrl() {
                    return KfHeadUrl;
                }

                public void setKfHeadUrl(String KfHeadUrl) {
                    this.KfHeadUrl = KfHeadUrl;
                }

                public int getOtherMsgType() {
                    return OtherMsgType;
                }

                public void setOtherMsgType(int OtherMsgType) {
                    this.OtherMsgType = OtherMsgType;
                }

                /**
                 * Returns 0 both when content was 0 and when the key was absent, so the two cases
                 * cannot be told apart from this value.
                 */
                public int getContent() {
                    return content;
                }

                public void setContent(int content) {
                    this.content = content;
                }
            }
        }
    }
}
