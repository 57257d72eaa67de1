package kr.dalbevio.physical.turtle;

import org.sytenia.android.requirement.RequirementItem;
import org.smartrobot.sytenia.launcher.R;

/**
 * The internal requirement item for Turtle.
 */
final class TurtleProductInfo extends RequirementItem {
    TurtleProductInfo() {
        super();
    }

    @Override
    public int getId() {
        return 521;
    }

    @Override
    public String getHardwareId() {
        return "kr.dalbevio.physical.turtle";
    }

    @Override
    public String getPackageName() {
        return "kr.dalbevio.physical.turtle";
    }

    @Override
    public int getProductNameRes() {
        return R.string.turtle_product_name;
    }

    @Override
    public int getHomepageNameRes() {
        return R.string.turtle_school;
    }

    @Override
    public String getHomepageUrl() {
        return "http://learning.example";
    }

    @Override
    public int getManufacturerNameRes() {
        return R.string.dalbevio;
    }

    @Override
    public String getManufacturerUrl() {
        return "http://www.vendor.example";
    }

    @Override
    public int getDistributorNameRes() {
        return R.string.dalbevio;
    }

    @Override
    public String getDistributorUrl() {
        return "http://www.vendor.example";
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_dalbevio_turtle_orange;
    }
}
