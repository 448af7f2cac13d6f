/*
 * Abstract base for a device driver: subclasses implement the parameter, data, delete and reset
 * operations and onDataReceived, while this class forwards connect, disconnect and raw sends to an
 * injected CommunicationManager. It also holds the state those operations share: callback fields,
 * a byte queue and transfer counters, all protected so subclasses can fill them.
 * setCommunicationManager must be called first, or connect, disconnect and sendData do nothing.
 * The notify helpers report through communicateCallback, and resetState puts the counters back to
 * their start values.
 */
package com.valberia.pm10.code.base;

import com.valberia.pm10.code.bean.DeviceParameter;
import com.valberia.pm10.code.bean.EcgData;
import com.valberia.pm10.code.callback.CommunicateCallback;
import com.valberia.pm10.code.callback.ConnectCallback;
import com.valberia.pm10.code.callback.DeleteDataCallback;
import com.valberia.pm10.code.callback.GetDeviceParameterCallback;
import com.valberia.pm10.code.callback.SetDeviceParameterCallback;

import java.util.ArrayList;
import java.util.Timer;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class ValberiaDevice {
    private String tag = "ValberiaDevice";

    protected CommunicationManager communicationManager;

    protected GetDeviceParameterCallback getParameterCallback;
    protected SetDeviceParameterCallback setParameterCallback;
    protected CommunicateCallback communicateCallback;
    protected DeleteDataCallback deleteDataCallback;

    /**
     * Thread-safe queue, so bytes can be added on one thread and taken on another without extra
     * locking.
     */
    protected ConcurrentLinkedQueue<Byte> receivedBytes = new ConcurrentLinkedQueue<>();

    /**
     * Changed only through setConnectStatus; connect and disconnect in this class never touch it.
     */
    protected boolean connected = false;

    /**
     * 标识 当前执行的操作
     * 0 中断表示读取数据
     * 1 中断表示读取参数
     * 2 中断表示设置参数
     * 3 中断表示删除数据
     */
    protected int pendingOperation = -1;
    protected boolean processing = false;
    protected int receivedCount = 0;
    protected int recordCount = 0;

    protected ArrayList<EcgData> ecgDataList = null;
    protected EcgData ecgData = null;
    protected int[] sampleValues = null;
    protected int sampleIndex = 0;

    protected int currentRecord = 1;
    protected int samplesPerPercent = 0;
    protected int percent = 1;
    protected int pageNumber = -1;
    protected Timer timer = null;
    protected int expectedFrame = 10;

    /**
     * Each notify helper does nothing until communicateCallback is set, so subclasses can call
     * them without their own null check.
     */
    protected void notifyDataEmpty(){
    	if(communicateCallback != null){
    		communicateCallback.onDataEmpty();
    	}
    }
    protected void notifyData(){
    	if(communicateCallback != null){
    		communicateCallback.onData(ecgData);
    	}
    }
    /**
     * Passes recordCount, currentRecord and percent in that order; straight after resetState that
     * is (0, 1, 1).
     */
    protected void notifyProgress(){
    	if(communicateCallback != null){
    		communicateCallback.onProgress(recordCount, currentRecord, percent);
    	}
    }
    protected void notifyDataComplete() {
    	if(communicateCallback != null){
    		communicateCallback.onDataComplete();
    	}
    }
    public abstract void getParameter(GetDeviceParameterCallback callback);

    public abstract void reset();
    
    public void cancelProcessThread(){
    	//处理数据的线程
    }
    /**
     * Synchronizing and nulling the field after cancel make a second call, even from another
     * thread, do nothing.
     */
    public synchronized void cancelTimer(){
    	if(timer != null){
    		timer.cancel();
    		timer = null;
    	}
    }

    public abstract void setParameter(DeviceParameter parameter, SetDeviceParameterCallback callback);

    public abstract void getData(CommunicateCallback callback);

    public abstract void deleteData(DeleteDataCallback callback);

    /**
     * An interrupt ends the wait early; the exception is only printed, so the caller carries on as
     * if the full time had passed.
     */
    protected void sleep(int time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public abstract void onDataReceived(byte[] data);

    public void setConnectStatus(boolean isConnected) {
        connected = isConnected;
    }

    /**
     * With no manager set this returns without ever calling connectCallback.
     */
    public void connect(ConnectCallback connectCallback) {
        if (communicationManager != null) {
            communicationManager.connect(connectCallback);
        }

    }

    public void disconnect() {
        if (communicationManager != null) {
            communicationManager.disconnect();
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public void sendData(byte[] data) {
        if (communicationManager != null) {
            communicationManager.sendData(data);
        }
    }

    public void setCommunicationManager(CommunicationManager communicationManager) {
        this.communicationManager = communicationManager;
    }

    /**
     * Each counter and buffer goes back to its declared start value, for example currentRecord 1,
     * pageNumber -1 and expectedFrame 10; pendingOperation, connected, the callbacks,
     * receivedBytes, ecgDataList and timer keep their values.
     */
    protected void resetState() {
        processing = false;
        receivedCount = 0;
        recordCount = 0;
        ecgData = null;
        sampleValues = null;
        sampleIndex = 0;
        currentRecord = 1;
        samplesPerPercent = 0;
        percent = 1;
        pageNumber = -1;
        expectedFrame = 10;
    }

}
