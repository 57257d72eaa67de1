/*
 * Registers the product with each platform registry in one static call, linking the hardware type,
 * driver, session factory, product info and menu items.
 */
package kr.dalbevio.physical.albert.ai;

import org.sytenia.android.bluetooth2.DriverRegistry;
import org.sytenia.android.robot.RobotRegistry;
import org.sytenia.android.hardware.FirmwareSettingView;
import org.sytenia.android.hardware.HardwareRegistry;
import org.sytenia.android.hardware.HardwareTypeRegistry;
import org.sytenia.android.requirement.RequirementItem;
import org.sytenia.android.requirement.RequirementRegistry;

public final class AlbertAiRegistrar
{
	/**
	 * This single shared instance is reused by the hardware factory for every item it creates.
	 */
	static final RequirementItem PRODUCT_INFO = new AlbertAiProductInfo();

	public static void register()
	{
		// The class code "0A" here is the value the device matcher accepts.
		HardwareTypeRegistry.register("kr.dalbevio.physical.albert.ai", "0A", new AlbertAiHardwareFactory(),
				new AlbertAiDeviceMatcher());
		DriverRegistry.register("kr.dalbevio.physical.albert.ai", new AlbertAiServiceFactory());

		RobotRegistry.register(522, new AlbertAiSessionFactory());

		RequirementRegistry.register(PRODUCT_INFO);
		HardwareRegistry.register("kr.dalbevio.physical.albert.ai", new AlbertAiMenuItems(),
				new FirmwareSettingView());
	}
}
