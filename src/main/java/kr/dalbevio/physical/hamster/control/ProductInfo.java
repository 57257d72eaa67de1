/*
 * Supplies fixed descriptor values for one robot model: ids, version, string and drawable
 * resources, links, communication type, sort order, brand prefix and size limits. Every getter
 * returns a constant, so the object holds no state.
 */
package kr.dalbevio.physical.hamster.control;

import org.sytenia.android.requirement.RequirementItem;
import org.smartrobot.sytenia.launcher.R;

final class ProductInfo extends RequirementItem
{
	@Override
	public int getVersion()
	{
		// 0x020E is 526 in decimal, the robot id that HamsterSControlActivity accepts in
		// onRobotReady.
		return 0x020E;
	}

	@Override
	public String getModelId()
	{
		// Model and component ids are the same string, and getBrandName returns this string
		// without its last segment.
		return "kr.dalbevio.physical.hamster.s";
	}

	@Override
	public String getComponentId()
	{
		return "kr.dalbevio.physical.hamster.s";
	}

	@Override
	public int getProductName()
	{
		return R.string.hamster_s_product_name;
	}

	@Override
	public int getEducationName()
	{
		return R.string.hamster_school;
	}

	@Override
	public String getEducationUrl()
	{
		return "http://toy-academy.example";
	}

	@Override
	public int getManufacturerName()
	{
		return R.string.dalbevio;
	}

	@Override
	public String getManufacturerUrl()
	{
		return "http://www.robot-maker.example";
	}

	@Override
	public int getVendorName()
	{
		// Vendor and manufacturer return the same name resource and the same link.
		return R.string.dalbevio;
	}

	@Override
	public String getVendorUrl()
	{
		return "http://www.robot-maker.example";
	}

	@Override
	public int getCommType()
	{
		return 0x01;
	}

	@Override
	public int getIconRes()
	{
		return R.drawable.ic_dalbevio_hamster_s_yellow;
	}

	@Override
	public int getSortOrder()
	{
		return 0x0204;
	}

	@Override
	public String getBrandName()
	{
		return "kr.dalbevio.physical.hamster";
	}

	// a name goes to the robot whole in one of HamsterCodec's name frames
	@Override
	public int getMaxNameBytes()
	{
		return 18;
	}

	public int getMinSdkVersion()
	{
		return 0x12;
	}
}
