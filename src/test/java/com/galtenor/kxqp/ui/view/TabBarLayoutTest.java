package com.galtenor.kxqp.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.mibelor.dualaid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** The bottom bar shows the tabs of the last setTabs, with one of them selected. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TabBarLayoutTest {

    private static TabBarLayout.TabBarBean tab(String name) {
        return new TabBarLayout.TabBarBean(name, R.drawable.add_more, true);
    }

    @Test
    public void setTabsAgainReplacesTheTabs() {
        TabBarLayout bar = new TabBarLayout(RuntimeEnvironment.getApplication());
        bar.setTabs(Arrays.asList(tab("Apps"), tab("Mine")), 0);
        bar.setTabs(Arrays.asList(tab("Apps"), tab("Cloud"), tab("Mine")), 1);

        assertEquals(3, bar.getChildCount());
        for (int i = 0; i < bar.getChildCount(); i++) {
            TabBarLayout.TabItemView child = (TabBarLayout.TabItemView) bar.getChildAt(i);
            if (i == 1) {
                assertTrue(child.isSelected());
                assertEquals("Cloud", child.getBean().getName());
            } else {
                assertFalse(child.isSelected());
            }
        }
    }
}
