package kr.dalbevio.physical.hamster;

import org.sytenia.android.requirement.RequirementItem;
import org.smartrobot.sytenia.launcher.R;

final class HamsterProductInfo extends RequirementItem {
    @Override
    public int getProductId() {
        return 516;
    }

    @Override
    public String getPackageName() {
        return "kr.dalbevio.physical.hamster";
    }

    @Override
    public String getModuleName() {
        return "kr.dalbevio.physical.hamster";
    }

    @Override
    public int getNameResId() {
        return R.string.hamster_product_name;
    }

    @Override
    public int getWebsiteNameResId() {
        return R.string.hamster_school;
    }

    @Override
    public String getWebsiteUrl() {
        return "http://learning.example";
    }

    @Override
    public int getManufacturerNameResId() {
        return R.string.dalbevio;
    }

    @Override
    public String getManufacturerUrl() {
        return "http://www.maker.example";
    }

    @Override
    public int getDistributorNameResId() {
        return R.string.dalbevio;
    }

    @Override
    public String getDistributorUrl() {
        return "http://www.maker.example";
    }

    @Override
    public int getProductType() {
        return 1;
    }

    @Override
    public int getIconResId() {
        return R.drawable.ic_dalbevio_hamster_orange;
    }
}
