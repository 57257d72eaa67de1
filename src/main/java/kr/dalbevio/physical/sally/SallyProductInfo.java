package kr.dalbevio.physical.sally;

import org.sytenia.android.requirement.RequirementItem;
import org.smartrobot.sytenia.launcher.R;

/**
 * The Sally product information.
 */
final class SallyProductInfo extends RequirementItem {
    @Override
    public int getVersion() {
        return 529;
    }

    @Override
    public String getModelId() {
        return "kr.dalbevio.physical.sally";
    }

    @Override
    public String getComponentId() {
        return "kr.dalbevio.physical.sally";
    }

    @Override
    public int getProductName() {
        return R.string.sally_product_name;
    }

    @Override
    public int getEducationName() {
        return R.string.turtle_school;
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
        return "http://www.vendor.example";
    }

    @Override
    public int getVendorName() {
        return R.string.dalbevio;
    }

    @Override
    public String getVendorUrl() {
        return "http://www.vendor.example";
    }

    @Override
    public int getCommType() {
        return 1;
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_dalbevio_sally;
    }
}
