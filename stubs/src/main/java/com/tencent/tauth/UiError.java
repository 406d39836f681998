// Stand-in for the QQ open SDK (com.tencent.tauth), because no served package has it; QQ sign-in and sharing are a service this machine does not reach.
package com.tencent.tauth;

/**
 * QQ 操作的错误。
 */
public class UiError {

    public final int errorCode;
    public final String errorMessage;

    public UiError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
