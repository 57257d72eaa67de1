package org.sytenia.android.bluetooth2;

/**
 * 设备通讯协议接口
 */
public abstract class DeviceProtocol {
	protected DeviceProtocol() {
	}

	/**
	 * 每次获取的状态位数
	 * @return 状态位的个数
	 */
	protected abstract int getFrameLength();
	
	/**
	 * 解析主机请求，返回响应讯息
	 */
	protected abstract int encodeRequest(byte[] regs, byte[] regsTemp);
	
	/**
	 * 发送参数至硬件配置对象
	 * @param origin 消息格起点
	 * @param id 相关硬件ID
	 * @param value 消息数据
	 * @param readBuffer 解析后的读取数据存储器
	 * @param listener 回调对象
	 */
	protected abstract void sendValue(int origin, int id, float value,
			Object readBuffer, ValueListener listener);

	/**
	 * 获得被发送的数据
	 * @param sendBuffer 源数据
	 * @return 特定协议格式的数据
	 */
	protected abstract byte[] wrapData(byte[] sendBuffer);

	/**
	 * 启动了设备监听
	 */
	protected abstract void onStart();

	/**
	 * 向连接写入二进制数据
	 */
	protected abstract void writeRaw(byte[] sendData);

	/**
	 * 停止了设备监听
	 */
	protected abstract void onStop();
	
	/**
	 * 暂停了设备监听
	 */
	protected abstract void onPause();
	
	/**
	 * 从连接中读取二进制数据
	 */
	protected abstract byte[] readData();
	
	/**
	 * 在接收时超时的处理
	 */
	protected abstract void onIdle();

	/**
	 * 应用进入前台的时候进行处理
	 */
	protected void onResume() {
	}
	
	/**
	 * 应用进入后台的时候进行处理
	 */
	protected void onSuspend() {
	}
}
