package zzcitiestmp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.widget.FrameLayout;

import biz.obroza.newwind.TestBackend;
import biz.obroza.newwind.ui.map.MapMainFragment;

import java.time.Duration;

import me.yokeyword.fragmentation.SupportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CitiesTmpTest {
    public static class Host extends SupportActivity {
        @Override protected void onCreate(Bundle b) {
            setTheme(biz.obroza.newwind.R.style.AppTheme);
            super.onCreate(b);
            FrameLayout f = new FrameLayout(this); f.setId(0x7f0f0001); setContentView(f);
            loadRootFragment(0x7f0f0001, MapMainFragment.newInstance());
        }
    }
    @Test public void map() throws Exception {
        TestBackend.get();
        com.amap.api.maps2d.MapsInitializer.setNetworkEnable(false);
        Host h = Robolectric.buildActivity(Host.class).setup().get();
        for (int i = 0; i < 40; i++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(50); }
        for (android.support.v4.app.Fragment f : h.getSupportFragmentManager().getFragments()) {
            System.out.println("TOP " + f);
            for (android.support.v4.app.Fragment c : f.getChildFragmentManager().getFragments()) System.out.println("  CHILD " + c + " " + c.isHidden());
        }
        MapMainFragment m = (MapMainFragment) h.getSupportFragmentManager().getFragments().get(0);
        android.support.design.widget.TabLayout tl = (android.support.design.widget.TabLayout) m.getView().findViewById(biz.obroza.newwind.R.id.tabLayout);
        System.out.println("TABS " + tl.getTabCount());
        tl.getTabAt(1).select();
        for (int i = 0; i < 40; i++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(50); }
        for (android.support.v4.app.Fragment c : m.getChildFragmentManager().getFragments()) {
            System.out.println("  CHILD " + c + " " + c.isHidden());
            for (android.support.v4.app.Fragment d : c.getChildFragmentManager().getFragments()) {
                System.out.println("    GC " + d);
                if (d instanceof com.amap.api.maps2d.SupportMapFragment) { com.amap.api.maps2d.AMap a = ((com.amap.api.maps2d.SupportMapFragment) d).getMap(); System.out.println("CAM " + a.getCameraPosition() + " view " + d.getView().getWidth()+"x"+d.getView().getHeight()); for (com.amap.api.maps2d.model.Marker mk : a.getMapScreenMarkers()) System.out.println("MARKER " + mk.getSnippet()); }
            }
        }
        System.out.println("TITLE " + ((android.widget.TextView) m.getView().findViewById(biz.obroza.newwind.R.id.publishTimeTv)).getText());
    }
}
