/*
 * Supplies fixed descriptive values for the zerone device to the requirement framework by
 * overriding RequirementItem: a version number, identifier strings, string and drawable resource
 * ids for names and icon, URL strings and a communication type.
 */
package kr.dalbevio.physical.zerone;

import org.sytenia.android.requirement.RequirementItem;
import org.smartrobot.sytenia.launcher.R;

final class ZeroneInfo extends RequirementItem
{
	@Override
	public int getVersion() {
		return 527;
	}
	
	@Override
	public String getModelId() {
		return "kr.dalbevio.physical.zerone";
	}
	
	/**
	 * Returns the same string as getModelId, so the model and component identifiers always match.
	 */
	@Override
	public String getComponentId() {
		return "kr.dalbevio.physical.zerone";
	}
	
	@Override
	public int getProductName() {
		return R.string.zerone_product_name;
	}
	
	@Override
	public int getEducationName() {
		return R.string.hamster_school;
	}
	
	@Override
	public String getEducationUrl() {
		return "http://learning.example";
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
		return R.string.dalbevio;
	}
	
	@Override
	public String getVendorUrl() {
		return "http://www.maker.example";
	}
	
	@Override
	public int getCommType() {
		return 1;
	}
	
	@Override
	public int getIconRes() {
		return R.drawable.ic_dalbevio_zerone;
	}
}
