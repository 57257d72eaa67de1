/*
 * Registers the device type under one package id and the "0F" class code, together with its
 * factory, matcher, driver factory, session factory, requirement info and menu.
 */
package kr.dalbevio.physical.zerone;

import org.sytenia.android.bluetooth2.DriverRegistry;
import org.sytenia.android.requirement.RequirementItem;
import org.sytenia.android.requirement.RequirementRegistry;
import org.sytenia.android.hardware.FirmwareSettingView;
import org.sytenia.android.hardware.HardwareRegistry;
import org.sytenia.android.hardware.HardwareTypeRegistry;
import org.sytenia.android.robot.RobotRegistry;

public final class ZeroneRegistrar
{
	static final RequirementItem info;
	
	static {
		// The same instance is passed to RequirementRegistry and to every HardwareItem built by
		// ZeroneHardwareFactory.
		info = new ZeroneInfo();
	}
	
	public static void register() {
		HardwareTypeRegistry.register("kr.dalbevio.physical.zerone", "0F", new ZeroneHardwareFactory(), new ZeroneDeviceMatcher());
		DriverRegistry.register("kr.dalbevio.physical.zerone", new ZeroneServiceFactory());
		RobotRegistry.register(527, new ZeroneSessionFactory());
		RequirementRegistry.register(ZeroneRegistrar.info);
		HardwareRegistry.register("kr.dalbevio.physical.zerone", new ZeroneMenu(), new FirmwareSettingView());
	}
}
