/*
 * register() wires this hardware into the framework registries. One key string links the hardware
 * type, driver and menu, and id 519 links the session factory to AlbertControlSession.getId.
 */
package kr.dalbevio.physical.albert.audio;

import org.sytenia.android.bluetooth2.DriverRegistry;
import org.sytenia.android.hardware.FirmwareSettingView;
import org.sytenia.android.hardware.HardwareRegistry;
import org.sytenia.android.hardware.HardwareTypeRegistry;
import org.sytenia.android.requirement.RequirementItem;
import org.sytenia.android.requirement.RequirementRegistry;
import org.sytenia.android.robot.RobotRegistry;

public final class AlbertRegistry
{
	/**
	 * Single instance shared by the requirement registry and by every HardwareItem that
	 * AlbertHardwareFactory creates.
	 */
	static final RequirementItem infoProvider = new AlbertInfo();

	public static void register()
	{
		HardwareTypeRegistry.register("kr.dalbevio.physical.albert.uo", "07", new AlbertHardwareFactory(), new AlbertDeviceMatcher());
		DriverRegistry.register("kr.dalbevio.physical.albert.uo", new AlbertProfileFactory());
		RobotRegistry.register(519, new AlbertSessionFactory());
		RequirementRegistry.register(infoProvider);
		HardwareRegistry.register("kr.dalbevio.physical.albert.uo", new AlbertMenu(), new FirmwareSettingView());
	}
}
