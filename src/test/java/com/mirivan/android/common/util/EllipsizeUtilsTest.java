/*
 * Checks on a Robolectric TextView that EllipsizeUtils.ellipsize, given a sentence and the limit
 * 3, sets the whole text unchanged when it fits, even though the text ends in a short word.
 */
package com.mirivan.android.common.util;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EllipsizeUtilsTest {

    @Test
    public void aTextThatFitsIsShownWholeWhateverTheLengthOfItsLastWord() {
        TextView view = new TextView(RuntimeEnvironment.getApplication());

        // The text ends in "by" with no full stop, which is the case the test's name points at.
        EllipsizeUtils.ellipsize(view, "Clips and quotes of the show, by day or by", 3);

        assertEquals("Clips and quotes of the show, by day or by", view.getText().toString());
    }
}
