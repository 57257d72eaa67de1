/*
 * Builds an AttributeSet holding lineSpacingMultiplier as the string "1.5" and checks that the
 * view reads it as the float 1.5.
 */
package org.sytenia.android.widget;

import static org.junit.Assert.assertEquals;

import android.util.AttributeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ScalableTextViewTest {

    @Test
    public void lineSpacingMultiplierIsReadAsAFloat() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.lineSpacingMultiplier, "1.5")
                .build();

        // Layout inflation uses this two-argument constructor, so the attribute reaches the view
        // as it would from XML.
        ScalableTextView view = new ScalableTextView(RuntimeEnvironment.getApplication(), attrs);

        assertEquals(1.5f, view.getLineSpacingMultiplier(), 0.001f);
    }
}
