/*
 * Gson target for one chat message: an imcc root holding a command code and a request with the
 * ticket, both party numbers, message id, sequence and the message body. Gson fills the private
 * fields directly by name, so the JSON keys produced by XmlTool.xml2JSON must match the field
 * names or their @SerializedName values, and the oddly cased getters have no effect on parsing.
 * GetCache2Impl builds one of these for each cached request, with the command code sendmessage2,
 * and then replaces the date-time with a millisecond string. positionFlag, imgPath and sendStatus
 * are kept on the client and decide the side, the local file and the send state of the row.
 */
package chat.icloudsoft.userwebchatlib.data.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 消息体，Gson由XmlTool.xml2JSON得到的json填充，所有值都是字符串
 */
public class MessBean {

    private ImccBean imcc;

    public ImccBean getImcc() {
        return imcc;
    }

    public void setImcc(ImccBean imcc) {
        this.imcc = imcc;
    }

    /**
     * The root key must be imcc, which is why GetCache2Impl wraps each request in an <imcc>
     * element before conversion.
     */
    public static class ImccBean {

        private CommandBean command;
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
         * code carries the command name, for example sendmessage2 for messages rebuilt from the
         * cache.
         */
        public static class CommandBean {

            private String code;

            public String getCode() {
                return code;
            }

            public void setCode(String code) {
                this.code = code;
            }
        }

        public static class RequestBean {

            /**
             * Hyphenated keys cannot be Java field names, so these annotations bind them; renaming
             * a field is harmless, but changing one of these strings stops that value from being
             * filled.
             */
            @SerializedName("session-ticket")
            private String sessionticket;
            @SerializedName("host-im-number")
            private String hostimnumber;
            @SerializedName("cust-im-number")
            private String custimnumber;
            /**
             * msgID and sequence have no annotation, so the key case must match these field names
             * exactly.
             */
            private String msgID;
            private String sequence;
            private MessageBean message;
            // 本地字段：null 客服消息(左边)，"1" 自己发送的消息(右边)
            private String positionFlag;
            // 本地字段：图片、语音、视频、文件的本地路径
            private String imgPath;
            // 本地字段：null 发送中，"1" 已发送，"2" 发送失败
            private String sendStatus;
            /**
             * These two fields have no column in the message_transport create statement, unlike
             * the other request fields.
             */
            private String voiceLeng;
            private String voiceReadFlag;

            public String getSessionticket() {
                return sessionticket;
            }

            public void setSessionticket(String sessionticket) {
                this.sessionticket = sessionticket;
            }

            public String getHostimnumber() {
                return hostimnumber;
            }

            public void setHostimnumber(String hostimnumber) {
                this.hostimnumber = hostimnumber;
            }

            public String getCustimnumber() {
                return custimnumber;
            }

            public void setCustimnumber(String custimnumber) {
                this.custimnumber = custimnumber;
            }

            /**
             * Gson ignores getters, so this lower-case name matters only to callers.
             */
            public String getmsgID() {
                return msgID;
            }

            public void setmsgID(String msgID) {
                this.msgID = msgID;
            }

            public String getSequence() {
                return sequence;
            }

            public void setSequence(String sequence) {
                this.sequence = sequence;
            }

            public MessageBean getMessage() {
                return message;
            }

            public void setMessage(MessageBean message) {
                this.message = message;
            }

            public String getpositionFlag() {
                return positionFlag;
            }

            public void setpositionFlag(String positionFlag) {
                this.positionFlag = positionFlag;
            }

            public String getimgPath() {
                return imgPath;
            }

            public void setimgPath(String imgPath) {
                this.imgPath = imgPath;
            }

            /**
             * Callers compare against "1" with "1".equals(...), so a null status (still sending)
             * is handled without a null check.
             */
            public String getsendStatus() {
                return sendStatus;
            }

            public void setsendStatus(String sendStatus) {
                this.sendStatus = sendStatus;
            }

            public String getvoiceLeng() {
                return voiceLeng;
            }

            public void setvoiceLeng(String voiceLeng) {
                this.voiceLeng = voiceLeng;
            }

            public String getvoiceReadFlag() {
                return voiceReadFlag;
            }

            public void setvoiceReadFlag(String voiceReadFlag) {
                this.voiceReadFlag = voiceReadFlag;
            }

            public static class MessageBean {

                /**
                 * These three keys are hyphenated in the converted XML and are mapped the same way
                 * as the request keys above.
                 */
                @SerializedName("message-type")
                private String messagetype;
                @SerializedName("msg-flag")
                private String msgflag;
                @SerializedName("date-time")
                private String datetime;
                // 元素的文本内容，xml2JSON放在content下
                private String content;

                public String getMessagetype() {
                    return messagetype;
                }

                public void setMessagetype(String messagetype) {
                    this.messagetype = messagetype;
                }

                public String getMsgflag() {
                    return msgflag;
                }

                public void setMsgflag(String msgflag) {
                    this.msgflag = msgflag;
                }

                /**
                 * After GetCache2Impl this holds epoch milliseconds as decimal text, not the
                 * original yyyy-MM-dd HH:mm:ss text, so readers must know which stage the bean
                 * came from.
                 */
                public String getDatetime() {
                    return datetime;
                }

                public void setDatetime(String datetime) {
                    this.datetime = datetime;
                }

                public String getContent() {
                    return content;
                }

                public void setContent(String content) {
                    this.content = content;
                }
            }
        }
    }
}
