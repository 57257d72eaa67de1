/*
 * Checks launcher rules with a plain android.app.Application in place of the app's own. The rules
 * are an app's hardware requirement groups, comparing launcher versions by major and minor only,
 * saving a moved item's new container, and ScaledBitmapItem leaving the canvas matrix unchanged.
 * AppItems come from app() and are bound to HardwareLists of HardwareItems around Robot, a
 * RequirementItem that answers only with a model id. container reads the stored _container column
 * back.
 */
package org.sytenia.android.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.sytenia.android.compat.HardwareList;
import org.sytenia.android.compat.VersionUtils;
import org.sytenia.android.hardware.HardwareItem;
import org.sytenia.android.requirement.RequirementItem;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AppsRulesTest {

    /**
     * Builds an AppItem whose launch intent is ACTION_MAIN for className in com.example.robotapp;
     * the 2 and null are passed through as given.
     */
    private static AppItem app(String className) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(new ComponentName("com.example.robotapp", className));
        return new AppItem(2, null, className, intent);
    }

    @Test
    public void eachHardwareGroupNeedsOneOfItsAlternativesConnected() {
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.activityInfo = new ActivityInfo();
        resolveInfo.activityInfo.metaData = new Bundle();
        // ';' separates groups that all must be met, and '|' separates alternatives within a
        // group, so this reads (hamster or turtle) and albert.
        resolveInfo.activityInfo.metaData.putString("org.sytenia.hardware.id",
                "kr.dalbevio.physical.hamster|kr.dalbevio.physical.turtle;kr.dalbevio.physical.albert");
        AppItem app = app("Draw");
        new AppInfoLoader(RuntimeEnvironment.getApplication()).applyHardwareIds(app, resolveInfo);

        // Hamster alone meets the first group but not the second, so the app is disabled; turtle
        // with albert meets both groups and enables it.
        app.bind(robots("kr.dalbevio.physical.hamster"));
        assertTrue(app.isDisabled());

        app.bind(robots("kr.dalbevio.physical.turtle", "kr.dalbevio.physical.albert"));
        assertFalse(app.isDisabled());
    }

    @Test
    public void anAppNeedsANewerLauncherOnlyByMajorAndMinor() {
        // Only the first two parts count, as numbers: 1.10 beats 1.9.5 because 10 > 9, 1.9.7
        // equals 1.9.5 because the third part is ignored, and 0.12 is below 1.0 because 0 < 1.
        assertEquals(1, VersionUtils.compareMajorMinor("1.10", "1.9.5"));
        assertEquals(0, VersionUtils.compareMajorMinor("1.9.7", "1.9.5"));
        assertEquals(-1, VersionUtils.compareMajorMinor("0.12", "1.0"));
    }

    @Test
    public void aMovedAppIsSavedInItsNewContainer() {
        Context context = RuntimeEnvironment.getApplication();
        // The instance is discarded; the test relies on the static LauncherModel.database and
        // desktopItems being ready after it.
        new LauncherModel(context);
        AppItem app = app("Paint");
        LauncherModel.placeItem(app, -100L);
        assertEquals(-100L, container(app));

        LauncherModel.placeItem(app, 7L);
        // The move is only stored once the looper of the thread named launcher-loader runs, so
        // that looper alone is idled before the row is read back.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if ("launcher-loader".equals(looper.getThread().getName())) {
                shadowOf(looper).idle();
            }
        }
        assertEquals(7L, container(app));
        // Once moved away from -100L, the item must also be gone from desktopItems.
        assertFalse(LauncherModel.desktopItems.contains(app));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aScaledIconLeavesTheCanvasAsItFoundIt() {
        // A 10×10 bitmap scaled by 1.2 on both axes is drawn onto a 20×20 canvas; NATIVE graphics
        // mode makes the canvas keep a real matrix for the identity check.
        ScaledBitmapItem icon = new ScaledBitmapItem(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        icon.setScaleX(1.2f);
        icon.setScaleY(1.2f);
        Canvas canvas = new Canvas(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));

        icon.draw(canvas);

        assertTrue(canvas.getMatrix().isIdentity());    // what the view draws next is not scaled
    }

    /**
     * Queries the _container column for the item's _id. It fails the test if no row exists and
     * closes the cursor on both paths.
     */
    private static long container(ItemInfo item) {
        Cursor cursor = LauncherModel.database.query(new String[] {"_container"}, "_id=?",
                new String[] {String.valueOf(item.getItemId())}, null);
        try {
            assertTrue(cursor.moveToFirst());
            return cursor.getLong(0);
        } finally {
            cursor.close();
        }
    }

    /**
     * Wraps each model id in a HardwareItem with nothing else set; the raw list is handed to
     * HardwareList as is.
     */
    private static HardwareList robots(String... modelIds) {
        ArrayList list = new ArrayList();
        for (String modelId : modelIds) {
            list.add(new HardwareItem(new Robot(modelId), null, null, 0));
        }
        return new HardwareList(list);
    }

    /** A robot product known only by its model id. */
    private static final class Robot extends RequirementItem {
        private final String modelId;

        /**
         * Model id and component id both return the given id, and every other getter answers 0 or
         * null.
         */
        Robot(String modelId) { this.modelId = modelId; }

        @Override public String getModelId() { return modelId; }
        @Override public int getVersion() { return 0; }
        @Override public String getComponentId() { return modelId; }
        @Override public int getProductName() { return 0; }
        @Override public int getEducationName() { return 0; }
        @Override public String getEducationUrl() { return null; }
        @Override public int getManufacturerName() { return 0; }
        @Override public String getManufacturerUrl() { return null; }
        @Override public int getVendorName() { return 0; }
        @Override public String getVendorUrl() { return null; }
        @Override public int getCommType() { return 0; }
        @Override public int getIconRes() { return 0; }
    }
}
