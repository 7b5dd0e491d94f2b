package chat.icloudsoft.userwebchatlib.ui.base;

/**
 * Presenter层基类接口
 */
public interface BasePresenter {
}
