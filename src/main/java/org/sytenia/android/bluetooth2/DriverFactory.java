package org.sytenia.android.bluetooth2;

import org.sytenia.android.hardware.HardwareItem;
import org.sytenia.android.service.HardwareService;

/**
 * 硬件代理工厂接口类
 */
public interface DriverFactory {
    /**
     * 创建对应的硬件代理
     * @param driverService 硬件服务
     * @param hardwareDef 硬件定义
     * @return 设备代理对象
     */
    BaseDriver createDriver(HardwareService driverService, HardwareItem hardwareDef);
}
