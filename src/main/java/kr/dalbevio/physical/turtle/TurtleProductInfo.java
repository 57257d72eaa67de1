/*
 * Returns a fixed description of the turtle product for the requirement framework: version 521,
 * the same id TurtleControlActivity checks in onRobotReady, string and icon resources for the
 * names, and link addresses.
 */
package kr.dalbevio.physical.turtle;

import org.sytenia.android.requirement.RequirementItem;
import org.smartrobot.sytenia.launcher.R;

/**
 * The internal requirement item for Turtle.
 */
public class TurtleProductInfo extends RequirementItem {
    /**
     * The constructor is protected, so instances come only from this package or from subclasses.
     */
    protected TurtleProductInfo() {
        super();
    }

    @Override
    public int getVersion() {
        return 521;
    }

    @Override
    public String getModelId() {
        // The model id and component id are the same string, the package name of these classes.
        return "kr.dalbevio.physical.turtle";
    }

    @Override
    public String getComponentId() {
        return "kr.dalbevio.physical.turtle";
    }

    @Override
    public int getProductName() {
        return R.string.turtle_product_name;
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
        return R.drawable.ic_dalbevio_turtle_orange;
    }
}
