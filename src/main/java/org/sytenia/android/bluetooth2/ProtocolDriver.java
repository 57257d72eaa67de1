/*
 * Drives a device reached through a serial dongle connection using text frames. Outgoing bytes are
 * written as uppercase hex followed by a command suffix built from the device address, and
 * decodeHex turns incoming hex text back into bytes. startConnection installs a DataReceiver on
 * the connection and stopConnection removes it. checkTimeout reports a failure when a connected
 * device's lastReceiveTime is more than half a second old.
 */
package org.sytenia.android.bluetooth2;

import android.content.Context;

import dongle.serial.link.Connection;
import dongle.serial.link.ReceiveListener;

import java.util.concurrent.atomic.AtomicLong;

import org.sytenia.android.application.SyteniaApplication;
import org.sytenia.android.compat.HexUtils;
import org.sytenia.android.config.DeviceSettings;
import org.sytenia.android.config.UsbDongleService;
import org.sytenia.android.hardware.HardwareItem;
import org.sytenia.android.manager.HardwareManager;
import org.sytenia.android.service.HardwareService;

/**
 * 基于报文应答模式的设备代理
 */
public abstract class ProtocolDriver extends BaseDriver {
    final byte[] receiveBuffer = new byte[20];
    /**
     * 54 bytes: 40 for up to 20 data bytes written as hex, plus 14 for the command suffix copied
     * at offset 40.
     */
    private final byte[] sendBuffer = new byte[54];
    /**
     * -1 until a receive time is stored; checkTimeout ignores any value that is not positive.
     */
    volatile AtomicLong lastReceiveTime = new AtomicLong(-1);
    final ReceiveListener receiveListener = new DiscoveryReceiver(this);
    final HardwareManager hardwareStore;
    final UsbDongleService configStore;
    final Connection connection;
    String deviceId;
    private byte[] commandBytes;

    /**
     * 构造方法
     * @param driverService 硬件服务
     * @param hardwareDef 设备定义
     * @param deviceProtocol 通讯协议
     */
    protected ProtocolDriver(HardwareService driverService, HardwareItem hardwareDef, DeviceProtocol deviceProtocol) {
        super(driverService, hardwareDef, deviceProtocol);
        
        SyteniaApplication application = (SyteniaApplication)driverService.getApplication();
        
        hardwareStore = application.getDeviceScanner();
        configStore = application.getConnectionService();
        
        DeviceSettings deviceSettings = (DeviceSettings)hardwareDef.getConnection();
        
        connection = deviceSettings.getConnection();
        
        try {
            // The suffix is a dash, the reordered address and a carriage return, encoded as ASCII;
            // if building it throws, a fixed two-byte fallback is used instead.
            deviceId = HexUtils.reverseColonMac(deviceSettings.getAddress());
            
            String deviceMac = "-" + deviceId + "\r";
            
            commandBytes = deviceMac.getBytes("US-ASCII");
        } catch (Exception e) {
            commandBytes = new byte[] { 0x30, 0x44 };
        }
    }

    /**
     * 解码HEX字符串
     * @param data 输入数据
     * @param buffer 输出缓冲区
     */
    static void decodeHex(byte[] data, byte[] buffer) {
        // Reads up to 40 hex characters in pairs into up to 20 bytes, high digit first; for
        // example, the characters 1A give (1 << 4) | 10 = 26, which is 0x1A.
        int sourceOffset = 0;
        int length = Math.min(data.length, 40);
        int destinationOffset = 0;

        while (sourceOffset < length)
        {
            buffer[destinationOffset] = (byte)(hexDigitValue(data[sourceOffset]) << 4 | hexDigitValue(data[(sourceOffset + 1)]));
            sourceOffset += 2;
            destinationOffset += 1;
        }
    }
    
    /**
     * 将HEX字符值转化为16进制数值
     * @param value 十六进制字符值
     * @return 数值
     */
    private static int hexDigitValue(int value) {
        // Masks to an unsigned byte, then maps ASCII '0' to '9' (48 to 57) to 0 to 9 and uppercase
        // 'A' to 'F' (65 to 70) to 10 to 15. Any other byte, lowercase letters included, gives -1.
        value &= 0xFF;
        
        switch (value) {
        case 48:
        case 49:
        case 50:
        case 51:
        case 52:
        case 53:
        case 54:
        case 55:
        case 56:
        case 57:
            value -= 48;
            
            break;
        
        case 65:
        case 66:
        case 67:
        case 68:
        case 69:
        case 70:
            value -= 55;
            
            break;

        default:
            value = -1;
        }
        
        return value;
    }

    /**
     * 编码HEX字符串
     * @param data 输入参数
     * @param buffer 编码结果缓冲
     */
    private static void encodeHex(byte[] data, byte[] buffer)
    {
        int sourceOffset = 0;
        // Writes two uppercase hex characters per input byte, high nibble first, for at most 20
        // bytes; for example, 0xB4 gives 'B' then '4'.
        int length = Math.min(data.length, 20);
        int destinationOffset = 0;
        
        while (sourceOffset < length)
        {
            int hexDigit = data[sourceOffset] & 0xFF;
            
            buffer[destinationOffset] = toHexDigit(hexDigit >> 4);
            buffer[(destinationOffset + 1)] = toHexDigit(hexDigit);
            sourceOffset += 1;
            destinationOffset += 2;
        }
    }
    
    /**
     * 将半字节数值转化为十六进制字符
     * @param value 数值
     * @return 十六进制字符
     */
    private static byte toHexDigit(int value) {
        // Only the low four bits are used: 0 to 9 become ASCII 48 to 57, and 10 to 15 become 65 to
        // 70, the characters 'A' to 'F'.
        int hexDigit = value & 0xF;
        byte hexValue;

        if (hexDigit < 10) {
            hexValue = (byte)(hexDigit + 48);
        } else {
            hexValue = (byte)(hexDigit + 55);
        }
        
        return hexValue;
    }

    @Override
    protected void startConnection(Context context) {
        // Without a connection, the state stays as it was and no receiver is installed.
        if (connection != null)
        {
            applyState(1);
            connection.setReceiveListener(new DataReceiver(this));
        }
    }
    
    @Override
    protected void sendData(byte[] data) {
        if (data == null) {
            return;
        }
        
        if (connection == null) {
            return;
        }
        
        byte[] buffer = sendBuffer;
        
        encodeHex(data, buffer);
        
        // The suffix starts at offset 40, after the space reserved for 20 hex-encoded bytes, and
        // the whole 54-byte buffer is written.
        System.arraycopy(commandBytes, 0, buffer, 40, commandBytes.length);
        
        connection.write(buffer);
    }
    
    @Override
    protected void stopConnection() {
        if (connection != null) {
            connection.setReceiveListener(null);
        }
    }
    
    /**
     * 检查接收超时
     */
    @Override
    void checkTimeout() {
        super.checkTimeout();
        
        final HardwareItem target = getHardware();
        final int state = target.getSecondaryValue();
        
        // Only the state that onConnected sets is checked. For example, a last receive 600 ms ago
        // gives 600000000 ns, which is above the 500000000 ns limit, so onFailure is called.
        if (state == 2) {
            final long time = lastReceiveTime.get();
            
            if (time > 0) {
                long now = System.nanoTime();
                
                if (now - time > 500000000l) {
                    onFailure();
                }
            }
        }
    }
}
