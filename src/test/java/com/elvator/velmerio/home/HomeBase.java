package com.elvator.velmerio.home;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.location.LocationClient;
import com.elvator.velmerio.AppTestBase;

import org.junit.After;
import org.junit.Before;


/** What the home, city and store tests share: a fresh start in Dalian, and finding fragments and views. */
public abstract class HomeBase extends AppTestBase {

    @Before
    public void freshStartInDalian() {
        // the device stands in the default city, so no city-switch dialog comes up
        LocationClient.setMockLocation(38.9140, 121.6147, "大连市中山区");
    }

    @After
    public void resetLocation() {
        LocationClient.setMockLocation(39.915, 116.404, "Dongcheng District, Beijing");
    }

    static <T extends Fragment> T fragment(Activity main, Class<T> cls) {
        for (Fragment f : main.getFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return cls.cast(f);
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** The first view of that class under root, depth first. */
    static <T extends View> T find(View root, Class<T> cls) {
        if (cls.isInstance(root)) return cls.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), cls);
                if (found != null) return found;
            }
        }
        return null;
    }
}
