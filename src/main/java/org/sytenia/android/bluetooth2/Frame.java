package org.sytenia.android.bluetooth2;

/**
 * 接收数据分组类
 */
final class Frame {
	/** 分组数据 */
	final byte[] data;

	/** 时间戳 */
	long timestamp;

	/**
	 * 构造方法
	 * @param length 分组长度
	 */
	Frame(int length) {
		data = new byte[length];
	}
}
