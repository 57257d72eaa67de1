package kr.dalbevio.physical.albert.school;

import org.sytenia.android.requirement.RequirementItem;
import org.smartrobot.sytenia.launcher.R;

final class AlbertSchoolProductInfo extends RequirementItem {
	@Override
	public int getProductId() {
		return 517;
	}
	
	@Override
	public String getPackageName() {
		return "kr.dalbevio.physical.albert.school";
	}
	
	@Override
	public String getStorePackageName() {
		return "kr.dalbevio.physical.albert.school";
	}
	
	@Override
	public int getNameResId() {
		return R.string.albert_school_product_name;
	}
	
	@Override
	public int getSubtitleResId() {
		return R.string.smart_robot_coding_school;
	}
	
	@Override
	public String getHomepageUrl() {
		return "http://product.example";
	}
	
	@Override
	public int getCompanyNameResId() {
		return R.string.dalbevio;
	}
	
	@Override
	public String getCompanyUrl() {
		return "http://www.maker.example";
	}
	
	@Override
	public int getDeveloperNameResId() {
		return R.string.skt;
	}
	
	@Override
	public String getDeveloperUrl() {
		return "http://www.partner.example";
	}
	
	@Override
	public int getEditionCode() {
		return 1;
	}
	
	@Override
	public int getIconResId() {
		return R.drawable.ic_dalbevio_albert;
	}
}
