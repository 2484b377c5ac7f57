/*
 * Checks PrefsHelper's unset rule: every getter, the generic getIntPref and the typed ones,
 * returns -1 for a key never written, while a stored 0 reads back as 0. Per-id counts are kept
 * apart, so writing id 7 leaves id 8 unset.
 */
package com.elverix.nihongo;

import static org.junit.Assert.assertEquals;

import com.elverix.nihongo.utils.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** PrefsHelper's unset value: -1, told apart from a stored 0. */
@RunWith(RobolectricTestRunner.class)
public class PrefsHelperTest {

    @Test
    public void aValueNeverStoredReadsMinusOne() {
        AppHost.newProcess();
        PrefsHelper prefs = PrefsHelper.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(-1, prefs.getIntPref("NEVER_STORED"));
        assertEquals(-1, prefs.getLanguage());
        assertEquals(-1, prefs.getNotificationSetting());
        assertEquals(-1, prefs.getCorrectCount(7));
        assertEquals(-1, prefs.getQuestCount(7));

        prefs.setLanguage(0);
        prefs.setCorrectCount(0, 7);
        assertEquals(0, prefs.getLanguage());
        assertEquals(0, prefs.getCorrectCount(7));
        assertEquals(-1, prefs.getCorrectCount(8));
    }
}
