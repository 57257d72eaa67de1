/*
 * Static registry that maps connection tags to DriverFactory instances, shared by every caller.
 * register stores a factory under a tag and replaces any earlier one. clear empties the map.
 * create looks up the factory for a tag and has it build a BaseDriver for the given service and
 * hardware item, so factories must be registered before create is called.
 */
package org.sytenia.android.bluetooth2;

import java.util.HashMap;

import org.sytenia.android.hardware.HardwareItem;
import org.sytenia.android.service.HardwareService;

/**
 * 硬件代理帮助类
 */
public final class DriverRegistry {
    /** 硬件连接代理哈希表 */
    private static final HashMap factories = new HashMap();
    
    /**
     * 根据要求连接的硬件信息建立相应的连接方式
     * @param connectionTag 连接方式标记
     * @param driverService 硬件服务
     * @param hardwareDef 硬件信息
     * @return 设备代理对象
     */
    static BaseDriver create(String connectionTag, HardwareService driverService, HardwareItem hardwareDef) {
        BaseDriver connection;
        
        // Returns null rather than throwing when any argument is null or when no factory is
        // registered under the tag.
        if (connectionTag == null || driverService == null || hardwareDef == null) {
            connection = null;
        } else {
            DriverFactory connectionFactory = (DriverFactory)factories.get(connectionTag);
            
            if (connectionFactory == null) {
                connection = null;
            } else {
                connection = connectionFactory.createDriver(driverService, hardwareDef);
            }
        }
        
        return connection;
    }
    
    /**
     * 清空当前代理注册
     */
    public static void clear() {
        factories.clear();
    }
    
    /**
     * 代理注册
     * @param connectionTag 连接方式标记
     * @param connectionProducer 对应的代理工厂类
     */
    public static void register(String connectionTag, DriverFactory connectionProducer) {
        factories.put(connectionTag, connectionProducer);
    }
}
