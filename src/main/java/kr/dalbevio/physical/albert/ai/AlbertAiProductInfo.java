package kr.dalbevio.physical.albert.ai;

import org.sytenia.android.requirement.RequirementItem;
import org.smartrobot.sytenia.launcher.R;

final class AlbertAiProductInfo extends RequirementItem
{
	@Override
	public int getProductType()
	{
		return 522;
	}

	@Override
	public String getPackageName()
	{
		return "kr.dalbevio.physical.albert.ai";
	}

	@Override
	public String getAppId()
	{
		return "kr.dalbevio.physical.albert.ai";
	}

	@Override
	public int getProductNameRes()
	{
		return R.string.albert_ai_product_name;
	}

	@Override
	public int getDescriptionRes()
	{
		return R.string.smart_robot_coding_school;
	}

	@Override
	public String getHomepageUrl()
	{
		return "http://product.example";
	}

	@Override
	public int getCompanyNameRes()
	{
		return R.string.dalbevio;
	}

	@Override
	public String getCompanyUrl()
	{
		return "http://www.maker.example";
	}

	@Override
	public int getPartnerNameRes()
	{
		return R.string.skt;
	}

	@Override
	public String getPartnerUrl()
	{
		return "http://www.partner.example";
	}

	@Override
	public int getCategory()
	{
		return 1;
	}

	@Override
	public int getIconRes()
	{
		return R.drawable.ic_dalbevio_albert_ai;
	}
}
