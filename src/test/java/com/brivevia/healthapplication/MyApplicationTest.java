/*
 * Checks that application start picks the values file that matches the system language, and shows
 * the lookups ValuesJsonUtil offers on it: id to name, several ids to a joined list, name to id,
 * and a missing attribute. It also checks that the flexbox radio group builds its buttons from the
 * same values and moves the check when asked.
 */
package com.brivevia.healthapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;

import com.brivevia.healthapplication.utils.RadioButtonGroup_Flexbox;
import com.brivevia.healthapplication.utils.ValuesJsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void onCreateLoadsTheValuesFileOfTheLanguage() {
        // Robolectric creates the manifest's application before each test, so the static instance
        // must already be that same object.
        assertSame(RuntimeEnvironment.getApplication(), MyApplication.getInstance());
        assertFalse(MyApplication.isZH);
        assertEquals("Female", ValuesJsonUtil.getValueByAttrNameAndId("sex", "2"));
        assertEquals("Male,Unknown", ValuesJsonUtil.getValuesByAttrNameAndIds("sex", "1,0"));
        // An id the file lacks is dropped instead of failing the whole lookup, so only "Unknown"
        // is left.
        assertEquals("Unknown", ValuesJsonUtil.getValuesByAttrNameAndIds("sex", "9,0"));
        assertEquals("2", ValuesJsonUtil.getIdByAttrNameAndValue("sex", "Female"));
        // An attribute the file does not have gives null, not an empty array.
        assertNull(ValuesJsonUtil.getStringArrayByAttrName("blood_type"));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void chineseSystemLoadsTheChineseFile() {
        assertTrue(MyApplication.isZH);
        assertEquals("女", ValuesJsonUtil.getValueByAttrNameAndId("sex", "2"));
    }

    @Test
    public void radioGroupShowsTheOptionsAndChecksTheNormalOne() {
        RadioButtonGroup_Flexbox group = new RadioButtonGroup_Flexbox(RuntimeEnvironment.getApplication());
        group.initWithAttrName("sex");
        // normal and separator are settings of the group, not options
        assertEquals(3, group.getChildCount());
        RadioButton normal = (RadioButton) group.getChildAt(0);
        assertEquals("Male", normal.getText().toString());
        assertTrue(normal.isChecked());
        // Checking by id string also unchecks the default option, so at most one option stays
        // checked.
        group.setChecedkByIDString("2");
        assertFalse(normal.isChecked());
        assertEquals("2", group.getCheckedID());
        assertEquals("Female", group.getCheckedValue());
    }
}
