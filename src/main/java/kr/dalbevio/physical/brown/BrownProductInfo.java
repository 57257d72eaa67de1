/*
 * Reuses TurtleProductInfo as it stands and overrides only the version, ids, name and icon for
 * Brown.
 */
package kr.dalbevio.physical.brown;

import kr.dalbevio.physical.turtle.TurtleProductInfo;
import org.smartrobot.sytenia.launcher.R;

/**
 * The Brown product information: Turtle's, with its own model, name and icon.
 */
final class BrownProductInfo extends TurtleProductInfo {
    @Override
    public int getVersion() {
        return 528;
    }

    @Override
    public String getModelId() {
        // The model id and the component id are the same package string.
        return "kr.dalbevio.physical.brown";
    }

    @Override
    public String getComponentId() {
        return "kr.dalbevio.physical.brown";
    }

    @Override
    public int getProductName() {
        return R.string.brown_product_name;
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_dalbevio_brown;
    }
}
