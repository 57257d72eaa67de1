package kr.dalbevio.physical.brown;

import org.sytenia.android.bluetooth2.DriverRegistry;
import org.sytenia.android.hardware.FirmwareSettingView;
import org.sytenia.android.hardware.HardwareRegistry;
import org.sytenia.android.hardware.HardwareTypeRegistry;
import org.sytenia.android.requirement.RequirementItem;
import org.sytenia.android.requirement.RequirementRegistry;
import org.sytenia.android.robot.RobotRegistry;

import kr.dalbevio.physical.turtle.TurtleServiceFactory;

/**
 * This class presents the Brown robot entries. Brown is of Turtle's family: it shares Turtle's drivers, codec and model.
 */
public final class BrownModule {
    static final RequirementItem productInfo= new BrownProductInfo();

    /**
     * Registers a Brown connection class to the Sytenia library.
     */
    public static void register() {
        // Every registration here uses the same package name string; keep it identical in all
        // three places.
        HardwareTypeRegistry.register("kr.dalbevio.physical.brown", "10", new BrownDeviceFactory(), new BrownDeviceMatcher());
        DriverRegistry.register("kr.dalbevio.physical.brown", new TurtleServiceFactory());
        // 528 is the id BrownSession.getId() returns; keep the two in step.
        RobotRegistry.register(528, new BrownSessionFactory());
        RequirementRegistry.register(BrownModule.productInfo);
        HardwareRegistry.register("kr.dalbevio.physical.brown", new BrownMenuProvider(), new FirmwareSettingView());
    }
}
