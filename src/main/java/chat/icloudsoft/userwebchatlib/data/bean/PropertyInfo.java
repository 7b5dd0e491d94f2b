/*
 * Plain holder of the customer attributes sent with the welcome message, with the property nodes
 * carried in params.
 */
package chat.icloudsoft.userwebchatlib.data.bean;

/**
 * 客户属性，随欢迎消息发送
 */
public class PropertyInfo {
    public String imUserNick;
    public String imUserCityId;
    public String imUserIP;
    public String imUserBirthday;
    public String imUserGender;
    public String strIMUserheadimgurl;
    // 已拼接好的 property 节点
    public String params;
}
