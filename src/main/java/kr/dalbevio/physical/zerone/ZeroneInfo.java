package kr.dalbevio.physical.zerone;

import org.sytenia.android.requirement.RequirementItem;
import org.smartrobot.sytenia.launcher.R;

final class ZeroneInfo extends RequirementItem
{
	@Override
	public int getProductId() {
		return 527;
	}
	
	@Override
	public String getPackageName() {
		return "kr.dalbevio.physical.zerone";
	}
	
	@Override
	public String getPackageId() {
		return "kr.dalbevio.physical.zerone";
	}
	
	@Override
	public int getProductNameRes() {
		return R.string.zerone_product_name;
	}
	
	@Override
	public int getSchoolNameRes() {
		return R.string.hamster_school;
	}
	
	@Override
	public String getSchoolUrl() {
		return "http://learning.example";
	}
	
	@Override
	public int getCompanyNameRes() {
		return R.string.dalbevio;
	}
	
	@Override
	public String getCompanyUrl() {
		return "http://www.maker.example";
	}
	
	@Override
	public int getBrandNameRes() {
		return R.string.dalbevio;
	}
	
	@Override
	public String getBrandUrl() {
		return "http://www.maker.example";
	}
	
	@Override
	public int getDisplayType() {
		return 1;
	}
	
	@Override
	public int getLogoRes() {
		return R.drawable.ic_dalbevio_zerone;
	}
}
