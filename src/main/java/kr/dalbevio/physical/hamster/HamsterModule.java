/*
 * Wires the robot into the framework registries. It registers one shared product info and the
 * device type, with its factory and matcher, under class code "04". It also registers the driver
 * factory, the session factory keyed by 516, and the menu and firmware settings view. Every
 * registration here uses the model id string that HamsterProductInfo reports.
 */
package kr.dalbevio.physical.hamster;

import org.sytenia.android.bluetooth2.DriverRegistry;
import org.sytenia.android.hardware.FirmwareSettingView;
import org.sytenia.android.hardware.HardwareRegistry;
import org.sytenia.android.hardware.HardwareTypeRegistry;
import org.sytenia.android.requirement.RequirementItem;
import org.sytenia.android.requirement.RequirementRegistry;
import org.sytenia.android.robot.RobotRegistry;

public final class HamsterModule {
    /**
     * Created once at class load and shared by every item that HamsterHardwareFactory builds.
     */
    static final RequirementItem productInfo;

    static {
        productInfo = new HamsterProductInfo();
    }

    public static void register() {
        HardwareTypeRegistry.register("kr.dalbevio.physical.hamster", "04", new HamsterHardwareFactory(), new HamsterDeviceMatcher());

        DriverRegistry.register("kr.dalbevio.physical.hamster", new HamsterServiceFactory());

        RobotRegistry.register(516, new HamsterSessionFactory());

        RequirementRegistry.register(productInfo);
        HardwareRegistry.register("kr.dalbevio.physical.hamster", new HamsterMenuProvider(), new FirmwareSettingView());
    }
}
