package com.alvelix.plugin.ailv;

import static org.junit.Assert.*;

import com.alvelix.plugin.customize.easPro.Online;
import com.alvelix.plugin.userData.UserData;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AILVMgrTest {
    @Rule
    public final Online online = new Online();
    AILVMgr ailv = AILVMgr.getInstance();

    @Before
    public void setUp() throws Exception {
        ailv.init(new JSONObject("{levels:[3,10],actions:{win:10,lose:-5},difficulty:[-10,10]}"));
    }

    // 5888-5890: AILV is on from the first to the last level; outside them, and for unknown actions, the kept score stays;
    // below every threshold the difficulty is 1, outside the levels 0
    @Test
    public void actionsMoveDifficultyInsideLevels() throws Exception {
        assertFalse(ailv.getIAILVEnable(2));
        assertTrue(ailv.getIAILVEnable(10));
        assertEquals(2, ailv.getDifficulty(5));
        assertEquals(0, ailv.getDifficulty(11));
        assertEquals(0, ailv.onActionDone("win", 11));
        assertEquals(0, ailv.onActionDone("jump", 5));
        for (int i = 0; i < 3; i++) ailv.onActionDone("lose", 3);
        assertEquals(1, ailv.getDifficulty(3));
        assertEquals("-15", UserData.getInstance().getUserData(UserData.USER_I_AILV_SOCRE));
    }

    // online __AILV_1 (or __AILV_2 for type 2) replaces the game's own config, unless it is not JSON
    @Test
    public void onlineConfigReplacesLocal() throws Exception {
        Online.put("__AILV_1", "{levels:[20,30]}", "__AILV_2", "{levels:[40,50]}");
        assertTrue(ailv.getIAILVEnable(25));
        assertFalse(ailv.getIAILVEnable(5));
        ailv.init(new JSONObject("{type:2,levels:[3,10]}"));
        assertTrue(ailv.getIAILVEnable(45));
        Online.put("__AILV_2", "bad");
        assertTrue(ailv.getIAILVEnable(5));
    }
}
