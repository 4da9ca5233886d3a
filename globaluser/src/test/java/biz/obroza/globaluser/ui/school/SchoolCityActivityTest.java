/*
 * Robolectric tests drive SchoolCityActivity against the shared test backend. The activity shows
 * the city name passed in its intent and fills a tag flow with the cities that have schools once
 * the request answers. On a tap it posts the chosen CitiesBean on the default EventBus and
 * finishes. A Picked subscriber is registered only around the tap, so it sees that post alone.
 * Other cases turn the screen while the list loads and leave out the city extra.
 */
package biz.obroza.globaluser.ui.school;

import static biz.obroza.globaluser.Screens.idle;
import static biz.obroza.globaluser.Screens.idleUntil;
import static biz.obroza.globaluser.Screens.lastToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import biz.obroza.globaluser.R;
import biz.obroza.globaluser.TestBackend;
import biz.obroza.globaluser.model.resp.RespSchoolCity.CitiesBean;
import biz.obroza.newwind.views.tagflow.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Picking the city of the school from the cities the server has schools in. */
@RunWith(RobolectricTestRunner.class)
public class SchoolCityActivityTest {

    /**
     * Collects every CitiesBean posted while it is registered, so the test can check that one tap
     * gives exactly one post.
     */
    public static class Picked {
        final List<CitiesBean> cities = new ArrayList<>();

        @Subscribe
        public void onCity(CitiesBean city) {
            cities.add(city);
        }
    }

    @BeforeClass
    public static void startBackend() {
        // Runs once before any test so the screens' requests have a server to answer them.
        TestBackend.get();
    }

    @Test
    public void theCitiesWithSchoolsAreListedAndTheOnePickedIsPosted() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SchoolCityActivity.class).putExtra("PARAM_CITY_NAME", "杭州市");
        SchoolCityActivity activity = Robolectric.buildActivity(SchoolCityActivity.class, intent).setup().get();
        assertEquals("杭州市", ((TextView) activity.findViewById(R.id.schoolCityCurrTv)).getText().toString());

        TagFlowLayout tags = activity.findViewById(R.id.tagflow);
        // The cities come back asynchronously; without this wait the count would be read while the
        // flow is still empty.
        idleUntil(() -> tags.getChildCount() > 0);
        // the seeded schools are in two cities, Beijing (110100) and Hangzhou (330100)
        assertEquals(2, tags.getChildCount());
        assertTrue(tags.isShown());

        Picked picked = new Picked();
        EventBus.getDefault().register(picked);
        try {
            // Child 1 is Hangzhou, the second of the two seeded cities, so the post must carry
            // 330100.
            tags.getChildAt(1).performClick();
            idle();
        } finally {
            // Unregistering in finally keeps a failed click from leaving this subscriber on the
            // default bus for later tests.
            EventBus.getDefault().unregister(picked);
        }
        assertEquals(1, picked.cities.size());
        assertEquals(330100, picked.cities.get(0).cityID);
        assertEquals(((TextView) tags.getChildAt(1)).getText().toString(), picked.cities.get(0).cityName);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theCitiesAreListedAfterTheScreenTurnsWhileTheyLoad() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SchoolCityActivity.class).putExtra("PARAM_CITY_NAME", "杭州市");
        ActivityController<SchoolCityActivity> controller = Robolectric.buildActivity(SchoolCityActivity.class, intent).setup();

        // turned before the cities have come
        controller.recreate();
        // After recreate the controller holds the new instance, so views are looked up on it again
        // rather than reused from the first one.
        SchoolCityActivity activity = controller.get();
        assertEquals("杭州市", ((TextView) activity.findViewById(R.id.schoolCityCurrTv)).getText().toString());
        TagFlowLayout tags = activity.findViewById(R.id.tagflow);
        idleUntil(() -> tags.getChildCount() > 0);
        assertEquals(2, tags.getChildCount());
        assertTrue(tags.isShown());
    }

    @Test
    public void withoutTheCurrentCityTheScreenCloses() {
        // Built without the PARAM_CITY_NAME extra, so the activity has no current city to show.
        SchoolCityActivity activity = Robolectric.buildActivity(SchoolCityActivity.class).setup().get();

        assertEquals("未知错误", lastToast());
        assertTrue(activity.isFinishing());
    }
}
