package com.valberia.pm10.code.callback;

import com.valberia.pm10.code.bean.EcgData;

/**
 * 读取数据回调接口
 *
 */

public interface CommunicateCallback extends CommunicateFailCallback{
    /**
     * 获取到数据回调
     * @param data data
     */
    void onData(EcgData data);

    /**
     * 读取数据完成回调，提示已经读取完毕，可以断开连接了
     */
    void onDataComplete();

    /**
     * 读取数据进度
     * @param total 数据总组数
     * @param index  第几组数据
     * @param percent 当前数据完成进度百分比
     */
    void onProgress(int total,int index,int percent);

    /**
     * 设备端无数据了，提示已经读取的数据全部删除了，配合deleteData方法使用
     */
    void onDataEmpty();

    /**
     * 设备端删除数据失败回调,配合deleteData方法使用
     */
    void onDeleteFail();

    /**
     * 设备端成功删除数据回调,配合deleteData方法使用
     */
    void onDeleteSuccess();
}
