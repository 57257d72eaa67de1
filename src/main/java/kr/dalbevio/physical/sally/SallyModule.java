package kr.dalbevio.physical.sally;

import org.sytenia.android.bluetooth2.DriverRegistry;
import org.sytenia.android.hardware.FirmwareSettingView;
import org.sytenia.android.hardware.HardwareRegistry;
import org.sytenia.android.hardware.HardwareTypeRegistry;
import org.sytenia.android.requirement.RequirementItem;
import org.sytenia.android.requirement.RequirementRegistry;
import org.sytenia.android.robot.RobotRegistry;

import kr.dalbevio.physical.turtle.TurtleServiceFactory;

/**
 * This class presents the Sally robot entries. Sally is of Turtle's family: it shares Turtle's drivers, codec and model.
 */
public final class SallyModule {
    static final RequirementItem productInfo= new SallyProductInfo();

    /**
     * Registers a Sally connection class to the Sytenia library.
     */
    public static void register() {
        // Every registration here uses the same package name string; keep it identical in all
        // three places.
        HardwareTypeRegistry.register("kr.dalbevio.physical.sally", "11", new SallyDeviceFactory(), new SallyDeviceMatcher());
        DriverRegistry.register("kr.dalbevio.physical.sally", new TurtleServiceFactory());
        // 529 is the id SallySession.getId() returns; keep the two in step.
        RobotRegistry.register(529, new SallySessionFactory());
        RequirementRegistry.register(SallyModule.productInfo);
        HardwareRegistry.register("kr.dalbevio.physical.sally", new SallyMenuProvider(), new FirmwareSettingView());
    }
}
