/*
 * Reuses TurtleProductInfo as it stands and overrides only the version, ids, name and icon for
 * Sally.
 */
package kr.dalbevio.physical.sally;

import kr.dalbevio.physical.turtle.TurtleProductInfo;
import org.smartrobot.sytenia.launcher.R;

/**
 * The Sally product information: Turtle's, with its own model, name and icon.
 */
final class SallyProductInfo extends TurtleProductInfo {
    @Override
    public int getVersion() {
        return 529;
    }

    @Override
    public String getModelId() {
        // The model id and the component id are the same package string.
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
    public int getIconRes() {
        return R.drawable.ic_dalbevio_sally;
    }
}
