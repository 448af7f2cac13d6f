/*
 * Reports a delete: onSuccess on success, otherwise the inherited onFail with a code.
 */
package com.valberia.pm10.code.callback;

/**
 * 删除数据回调接口
 */
public interface DeleteDataCallback extends CommunicateFailCallback {
    void onSuccess();
}
