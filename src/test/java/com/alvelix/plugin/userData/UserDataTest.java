/*
 * Tests the stored user data from a fresh install. Each test first drops the UserData and
 * EventSystem singletons, clears the SHARE_DATA preferences and runs the application's onCreate,
 * as an app start would. The tests then read open counts, install and day counters, named values,
 * promotion extras and condition strings. Later onCreate calls stand for later app starts.
 */
package com.alvelix.plugin.userData;

import static org.junit.Assert.*;

import android.content.Context;

import com.alvelix.plugin.Game;
import com.alvelix.plugin.context.DexApplication;
import com.alvelix.plugin.system.EventSystem;
import com.alvelix.plugin.utility.TimeUtils;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserDataTest {
    private UserData ud;

    // The app's start on a fresh install (singletons outlive one test's application)
    @Before
    public void freshStart() throws Exception {
        Game.forget(UserData.class, EventSystem.class);
        // commit rather than apply, so the cleared preferences are on disk before onCreate reads
        // them.
        DexApplication.instance.getSharedPreferences(UserData.SHARE_DATA, Context.MODE_PRIVATE).edit().clear().commit();
        DexApplication.instance.onCreate();
        ud = UserData.getInstance();
    }

    private int value(String condition) {
        // Condition values are numbers; the int cast fits counters and yyyyMMdd dates.
        return (int) ud.getUserConditionValue(condition);
    }

    @Test
    public void countsInstallOpensAndDays() {
        assertEquals(TimeUtils.getInstance().getCurrentDate(), value("installDate"));
        assertEquals(1, value("openTimes"));
        // On the first start, day, dayGap and dayN all add up to 0.
        assertEquals(0, value("day") + value("dayGap") + value("dayN"));

        DexApplication.instance.onCreate();
        assertEquals(2, value("openTimes"));
        // A second start on the same day counts an open but no new day.
        assertEquals(0, value("dayN"));

        // installed and last opened on the last day of the previous month
        LocalDate monthEnd = LocalDate.now().withDayOfMonth(1).minusDays(1);
        // BASIC_ISO_DATE gives yyyyMMdd digits, the form the install and last-open fields hold.
        int date = Integer.parseInt(monthEnd.format(DateTimeFormatter.BASIC_ISO_DATE));
        ud.updateUserData().putInt(UserData.USER_I_DAY_INSTALL, date).putInt(UserData.USER_I_DAY_LASTOPEN, date).apply();
        DexApplication.instance.onCreate();
        int days = LocalDate.now().getDayOfMonth();
        // Going back across a month end shows days are counted as dates: on the 5th, the previous
        // month's last day is 5 days back, so day and dayGap are both 5.
        assertEquals(days, value("day"));
        assertEquals(days, value("dayGap"));
        // A start on a later day raises dayN by one.
        assertEquals(1, value("dayN"));
        assertEquals(3, value("openTimes"));
        assertEquals(date, value("installDate"));
    }

    @Test
    public void userDataByName() {
        ud.updateUserDataAmount(UserData.USER_F_AMOUNT_IAP, 2.5f);
        assertEquals("2.5", ud.getUserData(UserData.USER_F_AMOUNT_IAP));
        assertEquals("1", ud.getUserData(UserData.USER_I_TIMES_OPEN));
        // The version value reads "1.0" on a fresh start, while an unset play count reads as empty
        // text.
        assertEquals("1.0", ud.getUserData(UserData.USER_S_INSTANCE_VERSION));
        assertEquals("", ud.getUserData(UserData.USER_I_TIMES_PLAY));
        assertEquals("", ud.getUserData("OTHER"));
        ud.setOPSPrmotionExtraValue("p|a|1");
        ud.setOPSPrmotionExtraValue("p|b|2");
        ud.setOPSPrmotionExtraValue("p|a|3");
        // The text after the last '|' is stored under the part before it, and a later write to the
        // same key replaces the value: "p|a" ends as 3.
        assertEquals("3 2", ud.getOPSPrmotionExtraValue("p|a") + " " + ud.getOPSPrmotionExtraValue("p|b"));
    }

    @Test
    public void conditions() {
        // Each {name op value} part must hold; on a fresh start openTimes is 1 and day and dayGap
        // are 0.
        assertTrue(ud.getUserConditionStatus("{openTimes=1}{day<1}{dayGap!=3}{version>0}"));
        assertFalse(ud.getUserConditionStatus("{openTimes!=1}"));
        assertFalse(ud.getUserConditionStatus("{openTimes=1}{day>1}"));
        assertFalse(ud.getUserConditionStatus("{openTimes<1}"));
        // A blank condition holds.
        assertTrue(ud.getUserConditionStatus(" "));
        // malformed: a value that is no number fails, a part without operator is ignored
        assertFalse(ud.getUserConditionStatus("{openTimes=one}"));
        assertTrue(ud.getUserConditionStatus("{openTimes}"));
        // An unknown name makes the condition false.
        assertFalse(ud.getUserConditionStatus("{nothing>0}"));
    }
}
