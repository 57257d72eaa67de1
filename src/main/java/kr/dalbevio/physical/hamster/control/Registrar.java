/*
 * Wires this hardware into the framework: register() records its type, driver, robot session,
 * requirement and menu, three of them under the same type string.
 */
package kr.dalbevio.physical.hamster.control;

import org.sytenia.android.bluetooth2.DriverRegistry;
import org.sytenia.android.robot.RobotRegistry;
import org.sytenia.android.hardware.FirmwareSettingView;
import org.sytenia.android.hardware.HardwareRegistry;
import org.sytenia.android.hardware.HardwareTypeRegistry;
import org.sytenia.android.requirement.RequirementItem;
import org.sytenia.android.requirement.RequirementRegistry;

public final class Registrar
{
    /**
     * Held as one instance so HardwareFactory and the requirement registry share the same object.
     */
    static final RequirementItem productInfo = new ProductInfo();

    public static void register()
    {
        HardwareTypeRegistry.register("kr.dalbevio.physical.hamster.s", "0E", new HardwareFactory(), new DeviceMatcher());
        DriverRegistry.register("kr.dalbevio.physical.hamster.s", new ServiceFactory());
        RobotRegistry.register(526, new ConnectionFactory());
        RequirementRegistry.register(productInfo);
        HardwareRegistry.register("kr.dalbevio.physical.hamster.s", new MenuProvider(), new FirmwareSettingView());
    }
}
