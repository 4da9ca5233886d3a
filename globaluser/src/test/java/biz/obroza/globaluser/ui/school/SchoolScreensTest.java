/*
 * Robolectric tests for the school tab and the school search, run against the shared test backend
 * with a signed-up user. The tab is hosted in a bare FragmentActivity and given a location fix by
 * hand, after which it lists that city's classes. Joining a class is checked both on its button
 * and by asking the server again. The search types a name, takes the one suggestion, lists that
 * school's classes and narrows them with a grade tag. The empty-result and missing-city cases are
 * covered too.
 */
package biz.obroza.globaluser.ui.school;

import static biz.obroza.globaluser.Screens.idle;
import static biz.obroza.globaluser.Screens.idleUntil;
import static biz.obroza.globaluser.Screens.signUp;
import static biz.obroza.globaluser.Screens.subscriber;
import static biz.obroza.globaluser.Screens.lastToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import biz.obroza.globaluser.R;
import biz.obroza.globaluser.TestBackend;
import biz.obroza.globaluser.net.api.ApiClient;
import biz.obroza.globaluser.ui.base.BaseActivity;
import biz.obroza.globaluser.ui.school.model.SchoolCityResult;
import biz.obroza.globaluser.views.refresh.EasyRecyclerView;
import biz.obroza.newwind.views.tagflow.TagFlowLayout;

import com.amap.api.location.AMapLocation;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The school tab (the city's classes, joining one) and the school search (a school's classes, by grade). */
@RunWith(RobolectricTestRunner.class)
public class SchoolScreensTest {
    @BeforeClass
    public static void startBackend() throws Exception {
        TestBackend.get();
        // the loading and retry layouts, set up by BaseActivity as the tabs' host MainActivity does
        Class.forName(BaseActivity.class.getName());
    }

    private static String nameAt(RecyclerView list, int position) {
        // Reads by child position, which matches adapter position here because these short lists
        // have every row laid out.
        return ((TextView) list.getChildAt(position).findViewById(R.id.schoolClassItemNameTv)).getText().toString();
    }

    /** The school tab in a host of its own, given the location SDK's fix, once it lists the city's four classes. */
    private static SchoolMainFragment openTab(FragmentActivity host, AMapLocation fix) {
        SchoolMainFragment tab = new SchoolMainFragment();
        // commitNow attaches the fragment synchronously, so its view exists before the fix is
        // delivered.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        idle();
        // Hands the fix straight to the tab's location callback; the tab then asks the server for
        // the classes of the fix's city.
        tab.onLocationChanged(fix);
        idleUntil(() -> classList(host).getChildCount() == 4);
        return tab;
    }

    private static RecyclerView classList(FragmentActivity host) {
        // The list is the RecyclerView held inside the EasyRecyclerView wrapper.
        return ((EasyRecyclerView) host.findViewById(R.id.schoolMainListView)).getRecyclerView();
    }

    private static AMapLocation beijing() {
        AMapLocation beijing = new AMapLocation("");
        // Error code 0 marks a usable fix; the city name and the area code 110100 are what the tab
        // shows and asks for.
        beijing.setErrorCode(0);
        beijing.setCity("北京市");
        beijing.setAdCode("110100");
        return beijing;
    }

    @Test
    public void theTabListsTheCitysClassesAndJoinsOneWithADevice() {
        // Signs a user up first, as the class list and the join are requested for that user.
        signUp("123456");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        openTab(host, beijing());
        RecyclerView list = classList(host);
        assertEquals("北京市", ((TextView) host.findViewById(R.id.schoolMainCity)).getText().toString());
        assertEquals(Arrays.asList("一年级一班", "一年级二班", "初二三班", "初三一班"),
                Arrays.asList(nameAt(list, 0), nameAt(list, 1), nameAt(list, 2), nameAt(list, 3)));
        // only a class with an installed device can be joined
        View join = list.getChildAt(0).findViewById(R.id.schoolClassItemAddBtn);
        assertTrue(join.isEnabled());
        assertFalse(list.getChildAt(1).findViewById(R.id.schoolClassItemAddBtn).isEnabled());

        join.performClick();
        // The button turns off once the join is done; waiting on that avoids a fixed sleep.
        idleUntil(() -> !join.isEnabled());
        assertTrue(SchoolMainFragment.addedClassIds.contains(1));

        AtomicReference<SchoolCityResult> again = new AtomicReference<>();
        // A fresh request shows that the server kept the join, not only the screen: its class ids
        // now hold class 1.
        ApiClient.getSchoolCityClasses("北京市", "110100", subscriber(again));
        idleUntil(() -> again.get() != null);
        assertEquals(Arrays.asList(1), again.get().classIds);
    }

    @Test
    public void leavingTheTabAndComingBackListsEachClassOnce() {
        signUp("123456");
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        SchoolMainFragment tab = openTab(controller.get(), beijing());
        RecyclerView list = classList(controller.get());

        // away and back: the location restarts on resume and its fix comes again
        controller.pause().resume();
        // Keeps the current list object; a new answer replaces it, so a change of identity marks
        // the arrival of the second answer.
        List<Integer> firstAnswer = SchoolMainFragment.addedClassIds;
        tab.onLocationChanged(beijing());
        idleUntil(() -> SchoolMainFragment.addedClassIds != firstAnswer);
        // One more idle lets the adapter take in the new answer before its items are counted.
        idle();
        // Four items, not eight, shows the second answer replaced the rows instead of being added
        // to them.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(Arrays.asList("一年级一班", "一年级二班", "初二三班", "初三一班"),
                Arrays.asList(nameAt(list, 0), nameAt(list, 1), nameAt(list, 2), nameAt(list, 3)));
    }

    private static SchoolSearchActivity openSearch() {
        // City id 110100 keeps the search to Beijing.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SchoolSearchActivity.class).putExtra("PARAM_SEARCH_CITY_ID", "110100");
        return Robolectric.buildActivity(SchoolSearchActivity.class, intent).setup().get();
    }

    @Test
    public void aSchoolFoundByNameShowsItsClassesAndAGradeNarrowsThem() {
        signUp("123456");
        SchoolSearchActivity search = openSearch();
        // Typing into the field starts the search; schoolIds stays null until the answer comes.
        search.autoComplete.append("朝阳");
        idleUntil(() -> search.schoolIds != null);
        assertEquals(Arrays.asList(2), search.schoolIds);
        assertEquals(1, search.autoComplete.getAdapter().getCount());
        assertEquals("北京市朝阳中学", search.autoComplete.getAdapter().getItem(0));

        // Calls the listener directly with position 0, the one suggestion.
        search.autoComplete.getOnItemClickListener().onItemClick(null, null, 0, 0);
        RecyclerView list = search.listView.getRecyclerView();
        idleUntil(() -> list.getChildCount() == 2);
        assertEquals(Arrays.asList("初二三班", "初三一班"), Arrays.asList(nameAt(list, 0), nameAt(list, 1)));
        TagFlowLayout grades = search.schoolGradeTags;
        assertEquals(2, grades.getChildCount());
        assertEquals("初三", ((TextView) grades.getChildAt(1)).getText().toString());

        // Tapping the 初三 tag leaves only that grade's class in the list.
        grades.getChildAt(1).performClick();
        idleUntil(() -> list.getChildCount() == 1);
        assertEquals("初三一班", nameAt(list, 0));
    }

    @Test
    public void aNameNoSchoolHasShowsTheEmptyResult() {
        signUp("123456");
        SchoolSearchActivity search = openSearch();
        search.autoComplete.append("西湖");
        // the Hangzhou school is not in Beijing
        idleUntil(() -> search.schoolIds != null);
        assertTrue(search.schoolIds.isEmpty());
        assertEquals(View.GONE, search.searchResultLayout.getVisibility());
        ViewGroup status = (ViewGroup) search.searchResultLayout.getParent();
        // The empty-result text is the last child of the layout that holds the result view.
        TextView empty = (TextView) status.getChildAt(status.getChildCount() - 1);
        assertEquals("没有搜索结果", empty.getText().toString());
        assertTrue(empty.isShown());
    }

    @Test
    public void withoutTheCityTheSearchSaysTheDataIsWrong() {
        // Built without PARAM_SEARCH_CITY_ID, so the search has no city to look in.
        Robolectric.buildActivity(SchoolSearchActivity.class).setup();

        assertEquals("数据有误", lastToast());
    }
}
