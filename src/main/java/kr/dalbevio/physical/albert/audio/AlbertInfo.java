package kr.dalbevio.physical.albert.audio;

import org.sytenia.android.requirement.RequirementItem;
import org.smartrobot.sytenia.launcher.R;

final class AlbertInfo extends RequirementItem
{
	@Override
	public int getId()
	{
		return 519;
	}

	@Override
	public String getPackageName()
	{
		return "kr.dalbevio.physical.albert.uo";
	}

	@Override
	public String getModulePackageName()
	{
		return "kr.dalbevio.physical.albert.uo";
	}

	@Override
	public int getProductName()
	{
		return R.string.albert_uo_product_name;
	}

	@Override
	public int getFirstOrganizationName()
	{
		return R.string.smart_robot_coding_school;
	}

	@Override
	public String getFirstOrganizationUrl()
	{
		return "http://school.example";
	}

	@Override
	public int getSecondOrganizationName()
	{
		return R.string.dalbevio;
	}

	@Override
	public String getSecondOrganizationUrl()
	{
		return "http://www.maker.example";
	}

	@Override
	public int getThirdOrganizationName()
	{
		return R.string.skt;
	}

	@Override
	public String getThirdOrganizationUrl()
	{
		return "http://www.partner.example";
	}

	@Override
	public int getCategory()
	{
		return 1;
	}

	@Override
	public int getIconResource()
	{
		return R.drawable.ic_dalbevio_albert_uo;
	}
}
