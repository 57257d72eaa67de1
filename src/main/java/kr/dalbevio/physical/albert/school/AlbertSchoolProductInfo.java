/*
 * Supplies fixed metadata for this robot as a RequirementItem: a version, identifiers, string
 * resource ids for the product, education, manufacturer and vendor names, their web addresses, a
 * communication type and an icon.
 */
package kr.dalbevio.physical.albert.school;

import org.sytenia.android.requirement.RequirementItem;
import org.smartrobot.sytenia.launcher.R;

final class AlbertSchoolProductInfo extends RequirementItem {
	@Override
	public int getVersion() {
		return 517;
	}
	
	@Override
	public String getModelId() {
		// Model and component ids are the same string, matching the package name.
		return "kr.dalbevio.physical.albert.school";
	}
	
	@Override
	public String getComponentId() {
		return "kr.dalbevio.physical.albert.school";
	}
	
	@Override
	public int getProductName() {
		// Name getters return string resource ids, not text; callers resolve them.
		return R.string.albert_school_product_name;
	}
	
	@Override
	public int getEducationName() {
		return R.string.smart_robot_coding_school;
	}
	
	@Override
	public String getEducationUrl() {
		return "http://product.example";
	}
	
	@Override
	public int getManufacturerName() {
		return R.string.dalbevio;
	}
	
	@Override
	public String getManufacturerUrl() {
		return "http://www.maker.example";
	}
	
	@Override
	public int getVendorName() {
		return R.string.skt;
	}
	
	@Override
	public String getVendorUrl() {
		return "http://www.partner.example";
	}
	
	@Override
	public int getCommType() {
		return 1;
	}
	
	@Override
	public int getIconRes() {
		return R.drawable.ic_dalbevio_albert;
	}
}
