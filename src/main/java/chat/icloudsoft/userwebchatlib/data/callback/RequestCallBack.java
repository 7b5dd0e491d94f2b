package chat.icloudsoft.userwebchatlib.data.callback;

/**
 * 请求数据接口
 */

public interface RequestCallBack<T> {
    /**
     * 成功时调用
     *
     * @param string 成功后返回的数据
     */
    public void onSuccess(T string);

    /**
     * 失败时调用
     */
    public void onFailed(int ErrorCode, String ErrorInfo);
}
