package chat.icloudsoft.userwebchatlib.ui.base;

/**
 * View层基类接口
 */
public interface BaseView<T> {
}
