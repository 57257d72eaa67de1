/*
 * Registers Turtle support with the Sytenia registries when register() is called. The package name
 * is the shared key for the hardware type, driver and menu registrations, class code "09" matches
 * what TurtleDeviceMatcher accepts, and 521 matches TurtleConnection.getId.
 */
package kr.dalbevio.physical.turtle;

import org.sytenia.android.bluetooth2.DriverRegistry;
import org.sytenia.android.robot.RobotRegistry;
import org.sytenia.android.hardware.FirmwareSettingView;
import org.sytenia.android.hardware.HardwareRegistry;
import org.sytenia.android.hardware.HardwareTypeRegistry;
import org.sytenia.android.requirement.RequirementItem;
import org.sytenia.android.requirement.RequirementRegistry;

/**
 * This class presents the 터틀 robot entries.
 */
public final class TurtleModule {
    /**
     * One shared instance serves both the requirement registry and every item TurtleDeviceFactory
     * creates.
     */
    static final RequirementItem productInfo= new TurtleProductInfo();

    /**
     * Registers a Turtle connection class to the Sytenia library.
     */
    public static void register() {
        HardwareTypeRegistry.register("kr.dalbevio.physical.turtle", "09", new TurtleDeviceFactory(), new TurtleDeviceMatcher());
        DriverRegistry.register("kr.dalbevio.physical.turtle", new TurtleServiceFactory());
        RobotRegistry.register(521, new TurtleConnectionFactory());
        RequirementRegistry.register(TurtleModule.productInfo);
        HardwareRegistry.register("kr.dalbevio.physical.turtle", new TurtleMenuProvider(), new FirmwareSettingView());
    }
}
