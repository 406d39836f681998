// Stand-in for the QQ open SDK (com.tencent.tauth), because no served package has it; QQ sign-in and sharing are a service this machine does not reach.
package com.tencent.tauth;

/**
 * QQ 操作的结果回调。
 */
public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
