/*
 * Registers Albert School with each Sytenia registry: the hardware type under class code "05" with
 * its factory and matcher, its driver service, a connection factory under robot id 517, its
 * product info, and its menu with a firmware setting view.
 */
package kr.dalbevio.physical.albert.school;

import org.sytenia.android.bluetooth2.DriverRegistry;
import org.sytenia.android.hardware.FirmwareSettingView;
import org.sytenia.android.hardware.HardwareRegistry;
import org.sytenia.android.hardware.HardwareTypeRegistry;
import org.sytenia.android.requirement.RequirementItem;
import org.sytenia.android.requirement.RequirementRegistry;
import org.sytenia.android.robot.RobotRegistry;

public final class DeviceRegistrar {
	/**
	 * One shared instance, registered by register().
	 */
	static final RequirementItem PRODUCT_INFO = new AlbertSchoolProductInfo();

	public static void register() {
		HardwareTypeRegistry.register("kr.dalbevio.physical.albert.school", "05", new AlbertSchoolItemFactory(), new AlbertSchoolDeviceMatcher());
		DriverRegistry.register("kr.dalbevio.physical.albert.school", new AlbertSchoolServiceFactory());
		RobotRegistry.register(517, new AlbertSchoolConnectionFactory());
		RequirementRegistry.register(PRODUCT_INFO);
		HardwareRegistry.register("kr.dalbevio.physical.albert.school", new AlbertSchoolMenu(), new FirmwareSettingView());
	}
}
