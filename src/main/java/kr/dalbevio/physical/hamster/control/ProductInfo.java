package kr.dalbevio.physical.hamster.control;

import org.sytenia.android.requirement.RequirementItem;
import org.smartrobot.sytenia.launcher.R;

final class ProductInfo extends RequirementItem
{
	@Override
	public int getProductId()
	{
		return 0x020E;
	}

	@Override
	public String getHardwarePackage()
	{
		return "kr.dalbevio.physical.hamster.s";
	}

	@Override
	public String getAppPackage()
	{
		return "kr.dalbevio.physical.hamster.s";
	}

	@Override
	public int getProductNameRes()
	{
		return R.string.hamster_s_product_name;
	}

	@Override
	public int getSiteNameRes()
	{
		return R.string.hamster_school;
	}

	@Override
	public String getSiteUrl()
	{
		return "http://toy-academy.example";
	}

	@Override
	public int getMakerNameRes()
	{
		return R.string.dalbevio;
	}

	@Override
	public String getMakerUrl()
	{
		return "http://www.robot-maker.example";
	}

	@Override
	public int getSellerNameRes()
	{
		return R.string.dalbevio;
	}

	@Override
	public String getSellerUrl()
	{
		return "http://www.robot-maker.example";
	}

	@Override
	public int getRevision()
	{
		return 0x01;
	}

	@Override
	public int getIconRes()
	{
		return R.drawable.ic_dalbevio_hamster_s_yellow;
	}

	@Override
	public int getFamilyId()
	{
		return 0x0204;
	}

	@Override
	public String getFamilyPackage()
	{
		return "kr.dalbevio.physical.hamster";
	}

	@Override
	public int getMinSdkVersion()
	{
		return 0x12;
	}
}
