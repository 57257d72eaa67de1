package org.sytenia.android.requirement;

/**
 * Product information of one robot model, registered by its module in {@link RequirementRegistry}.
 */
public abstract class RequirementItem {
    /** Model code (e.g. 516). */
    public abstract int getVersion();

    /** Registry key of the model (its package). */
    public abstract String getModelId();

    /** Package of the module (app) of the model. */
    public abstract String getComponentId();

    /** String resource of the product name. */
    public abstract int getProductName();

    public abstract int getEducationName();

    public abstract String getEducationUrl();

    public abstract int getManufacturerName();

    public abstract String getManufacturerUrl();

    public abstract int getVendorName();

    public abstract String getVendorUrl();

    /** Communication type (1 = Bluetooth LE). */
    public abstract int getCommType();

    /** Drawable resource of the product icon. */
    public abstract int getIconRes();

    public int getSortOrder() {
        return getVersion();
    }

    public int getMaxNameBytes() {
        return 16;
    }

    /** Model code as the market knows it. */
    public String getModelCode() {
        return String.valueOf(getVersion());
    }

    /** Robots of one brand are numbered together. */
    public String getBrandName() {
        return getModelId();
    }
}
