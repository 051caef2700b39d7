/* Stand-in for the Tencent QQ Connect SDK's answer listener (com.tencent.tauth.IUiListener). */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
