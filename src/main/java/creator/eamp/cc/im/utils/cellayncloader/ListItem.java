/*
 * Callback pair for a list row waiting on asynchronous data: bindData on success, onLoadFail on
 * failure.
 */
package creator.eamp.cc.im.utils.cellayncloader;

/**
 * 异步加载结果的接收方（列表中的一行）
 */
public interface ListItem<T> {

    void bindData(T data);

    void onLoadFail();
}
