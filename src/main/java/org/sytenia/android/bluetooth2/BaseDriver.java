/*
 * Base for device drivers that talk to one hardware item over a channel supplied by subclasses,
 * which open and close it and send bytes. Incoming data enters through onDataReceived, goes into
 * the SensorRegistry pipe, and is then passed to the DeviceProtocol, which may produce a reply to
 * send back. Connection state is written to the HardwareItem and reported to HardwareService
 * through applyState; onConnected and onFailure also set or clear the event target. Read requests
 * built by the protocol are queued on the listener registry only while it has clients, and most
 * other methods forward lifecycle and encoding calls to the protocol.
 */
package org.sytenia.android.bluetooth2;

import android.content.Context;

import org.sytenia.android.hardware.HardwareItem;
import org.sytenia.android.ipc.DataChangedCallback;
import org.sytenia.android.service.HardwareService;

/**
 * 设备代理基类
 */
public abstract class BaseDriver {
    private final HardwareService service;
    private final HardwareItem hardware;
    /**
     * Shared 20-byte reply buffer that the protocol fills; it is reused on every receive, so each
     * reply is sent before the next receive reuses it.
     */
    private final byte[] responseBuffer = new byte[20];
    /**
     * -1 means no level reported yet, so the first setLevel call with any non-negative value
     * notifies.
     */
    private int lastLevel = -1;
    private final SensorRegistry dataPipe = new SensorRegistry(this);
    private final ListenerRegistry scheduler = new ListenerRegistry();
    private final DataChangedCallback observer = new HardwareObserver(this);
    private final EventSender eventSender;
    final DeviceProtocol protocol;
    
    protected BaseDriver(HardwareService driverService, HardwareItem hardwareDef, DeviceProtocol deviceProtocol) {
        service = driverService;
        hardware = hardwareDef;
        protocol = deviceProtocol;
        eventSender = hardwareDef.getCallbacks();
    }
    
    /**
     * 设置连接状态
     * @param state 连接状态
     */
    void applyState(int state) {
        hardware.setSecondaryValue(state);
        service.notifyConnectionState(hardware);
    }
    
    /**
     * 设备参数设置，交由通讯协议处理
     * @param origin 消息格起点
     * @param id 相关硬件ID
     * @param value 消息数据
     * @param readBuffer 解析后的读取数据存储器
     * @param listener 回调对象
     */
    void sendCommand(int origin, int id, float value, Object readBuffer, ValueListener listener) {
        protocol.sendValue(origin, id, value, readBuffer, listener);
    }
    
    /**
     * 定时数据调度
     * @param timeStamp 调度计划中的执行时间，单位纳秒
     */
    void sendAt(long timeStamp) {
        // No read request is built while no scheduled client is registered.
        if (scheduler.hasClients()) {
            byte[] requestBytes = readData();
            
            scheduler.enqueue(requestBytes, timeStamp);    
        }
    }
    
    /**
     * 启动设备连接
     * @param context 上下文对象
     */
    protected abstract void startConnection(Context context);
    
    /**
     * 将数据侦听加入调度
     * @param dataObserver 数据侦听
     * @param dataScheduler 数据调度
     */
    void addListeners(DataChangedCallback dataObserver, DataChangedCallback dataScheduler) {
        dataPipe.register(dataObserver);
        scheduler.register(dataScheduler);
    }
    
    /**
     * 发送数据，子类将根据不同连接通道覆写此方法
     * @param data 需要发送的数据
     */
    protected abstract void sendData(byte[] data);
    
    /**
     * 接收到过数据事件的处理
     * @param byteData 从设备接收到的数据
     * @param timeStamp 数据接收完成的时间戳，单位纳秒
     */
    protected void onDataReceived(byte[] byteData, long timeStamp) {
        // A null payload skips the pipe but is still passed to encodeRequest, so the protocol can
        // still produce a reply.
        if (byteData != null) {
            int length = byteData.length;

            dataPipe.enqueue(byteData, length, timeStamp);
        }

        byte[] responseData = responseBuffer;
        // encodeRequest returns the reply length; any value above zero sends the whole 20-byte
        // buffer, not just that many bytes.
        int length = protocol.encodeRequest(responseData, byteData);

        if (length > 0) {
            sendData(responseData);
        }
    }
    
    /**
     * 设置设备数据等级，值变化时通知硬件服务
     * @param level 数据等级
     */
    void setLevel(int level) {
        // Repeated levels are filtered out; for example, 80, 80, 75 notifies twice.
        if (level != lastLevel) {
            service.notifyBatteryLevel(hardware, level);
            lastLevel = level;
        }
    }
    
    /**
     * 删除数据侦听与数据调度管理中的已有对象
     * @param dataObserver 数据侦听
     * @param dataScheduler 数据调度
     */
    void removeListeners(DataChangedCallback dataObserver, DataChangedCallback dataScheduler) {
        dataPipe.unregister(dataObserver);
        scheduler.unregister(dataScheduler);
    }
    
    /**
     * 数据编码，由通讯协议按数据格式要求实现
     * @param byteData 数据编码前的原始数据
     * @return 数据编码后的原始数据
     */
    byte[] encode(byte[] byteData) {
        return protocol.wrapData(byteData);
    }
    
    /**
     * 将数据交给通讯协议写入
     * @param data 发送至从机的数据
     */
    void write(byte[] data) {
        protocol.writeRaw(data);
    }
    
    /**
     * 停止当前连接，子类根据不同连接通道实现
     */
    protected abstract void stopConnection();
    
    /**
     * 硬件信息
     * @return 硬件信息
     */
    public HardwareItem getHardware() {
        return hardware;
    }
    
    /**
     * 清空数据侦听与数据调度
     */
    void reset() {
    	dataPipe.clear();
        scheduler.clear();
    }
    
    /**
     * 通知协议启动并注册硬件状态侦听
     */
    void onReady() {
        protocol.onStart();
        notifyObserver();
    }
    
    /**
     * 注册硬件状态侦听
     */
    void notifyObserver() {
        // Called from both onReady and onConnected to put the hardware-state observer on the data
        // pipe.
        dataPipe.register(observer);
    }
    
    /**
     * 重置数据等级
     */
    void clearLevel() {
        lastLevel = -1;
    }
    
    void onResume() {
        protocol.onResume();
    }
    
    void onSuspend() {
        protocol.onSuspend();
    }
    
    void onStart() {
        protocol.onStop();
    }
    
    void onStop() {
        protocol.onPause();
    }
    
    /**
     * 通讯协议中读指令数据的构建，由通讯协议实现
     * @return 读指令数据
     */
    byte[] readData() {
        return protocol.readData();
    }
    
    /**
     * 断开与设备连接请求中的处理
     */
    void onDisconnectRequest() {
        disconnect();
    }
    
    /**
     * 与设备建立数据连接
     * @return 连接结果
     */
    boolean connect() {
        // Uses the HardwareService as the context and returns true at once; the real outcome is
        // reported later through applyState.
        startConnection(service);
        
        return true;
    }
    
    /**
     * 建立连接之后的处理
     */
    protected void onConnected() {
        // Resetting the last level means the first level after a reconnect is reported even if it
        // matches the one before.
        clearLevel();
        
        //设置事件目标
        eventSender.setTarget(this);
        
        //设置硬件连接状态
        applyState(2);
        
        //注册硬件状态侦听
        notifyObserver();
    }
    
    /**
     * 从设备连接失败之后的处理
     */
    protected void onFailure() {
        //清除事件目标
        eventSender.setTarget(null);
        
        //更新连接状态
        applyState(3);
    }
    
    /**
     * 断开设备连接
     */
    void disconnect() {
        eventSender.setTarget(null);
        stopConnection();
        // The disconnected state is reported only after the event target is cleared and the
        // channel stopped.
        applyState(4);
    }
    
    /**
     * 任务超时检查
     */
    void checkTimeout() {
        protocol.onIdle();
    }
}
