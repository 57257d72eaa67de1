/*
 * Supplies fixed catalog data for one robot model to the requirement framework: a numeric id,
 * model and component id strings, string and drawable resource ids for names and icon, related web
 * addresses, and a communication type.
 */
package kr.dalbevio.physical.albert.audio;

import org.sytenia.android.requirement.RequirementItem;
import org.smartrobot.sytenia.launcher.R;

final class AlbertInfo extends RequirementItem
{
	@Override
	public int getVersion()
	{
		// The same number is the robot id that UoAlbertControlActivity.onRobotReady requires
		// before it looks up any device.
		return 519;
	}

	@Override
	public String getModelId()
	{
		return "kr.dalbevio.physical.albert.uo";
	}

	@Override
	public String getComponentId()
	{
		// Model id and component id return the same string.
		return "kr.dalbevio.physical.albert.uo";
	}

	@Override
	public int getProductName()
	{
		return R.string.albert_uo_product_name;
	}

	@Override
	public int getEducationName()
	{
		return R.string.smart_robot_coding_school;
	}

	@Override
	public String getEducationUrl()
	{
		return "http://school.example";
	}

	@Override
	public int getManufacturerName()
	{
		return R.string.dalbevio;
	}

	@Override
	public String getManufacturerUrl()
	{
		return "http://www.maker.example";
	}

	@Override
	public int getVendorName()
	{
		return R.string.skt;
	}

	@Override
	public String getVendorUrl()
	{
		return "http://www.partner.example";
	}

	@Override
	public int getCommType()
	{
		return 1;
	}

	@Override
	public int getIconRes()
	{
		return R.drawable.ic_dalbevio_albert_uo;
	}
}
