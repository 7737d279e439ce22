package com.alvelix.plugin.customize.GarriMex;

import static org.junit.Assert.*;

import com.alvelix.plugin.system.EventSystem;
import java.util.*;
import net.garrimex.GarriMexSupport;
import org.junit.Test;
import android.app.Application;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GarriMexMgrTest {
    @Test
    public void showsAndSetsUserData() {
        List<String> got = new ArrayList<>();
        EventSystem.getInstance().addEventListener((id, text) -> got.add(id + "," + text));
        GarriMexMgr g = GarriMexMgr.getInstance();
        g.ShowRPA("p1", "Hi");
        g.UpdateTags("vip,payer");
        g.UpdateCustomData("{\"level\":3}");
        g.UpdateCustomData("level 4");
        g.UpdateLanguage("fr");
        assertEquals(List.of("9216,true", "9217,true", "9218,true", "9218,false", "9219,true"), got);
        assertEquals("p1 Hi vip,payer fr", GarriMexSupport.getProcessId() + " " + GarriMexSupport.getWelcomeMessage()
                + " " + GarriMexSupport.getUserTags() + " " + GarriMexSupport.getLanguage());
        assertEquals(3, GarriMexSupport.getCustomData().optInt("level"));
    }
}
