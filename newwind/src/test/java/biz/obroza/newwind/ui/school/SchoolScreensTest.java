package biz.obroza.newwind.ui.school;

import static biz.obroza.newwind.ui.devices.DeviceScreens.idle;
import static biz.obroza.newwind.ui.devices.DeviceScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import biz.obroza.newwind.R;
import biz.obroza.newwind.TestBackend;
import biz.obroza.newwind.api.ApiClient;
import biz.obroza.newwind.model.resp.base.DeviceInfo;
import biz.obroza.newwind.model.resp.base.RespBase;
import biz.obroza.newwind.model.resp.school.SchoolClassInfo;
import biz.obroza.newwind.ui.devices.DeviceDetailFragment;
import biz.obroza.newwind.ui.login.LoginActivity;
import biz.obroza.newwind.ui.main.MainActivity;
import biz.obroza.newwind.views.tagflow.TagFlowLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import rx.Subscriber;

/**
 * The school screens against the backend's seeded schools: 北京 (110100) has 北京市第一实验小学 (一年级一班 open,
 * 一年级二班 closed) and 北京市朝阳中学 (初二三班 open with device 3002, 初三一班 closed); 杭州 (330100) has
 * 杭州市西湖小学 三年级四班.
 */
@RunWith(RobolectricTestRunner.class)
public class SchoolScreensTest {

    private ActivityController<MainActivity> screen;
    private MainActivity main;

    @BeforeClass
    public static void startBackend() {
        TestBackend.get();
    }

    // Destroying the screens takes their fragments off the event bus, which outlives each test.
    @After
    public void closeScreens() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void listShowsTheClassesOfTheCurrentCity() {
        SchoolMainFragment school = openSchool();
        assertEquals("北京", school.schoolCityCurrTv.getText().toString());
        assertEquals(names("北京市第一实验小学一年级一班", "北京市第一实验小学一年级二班", "北京市朝阳中学初二三班", "北京市朝阳中学初三一班"),
                rowNames(school.listView));
        assertTrue(school.listView.isShown());
    }

    @Test
    public void searchListsMatchingSchoolsThenTheirClasses() {
        SchoolMainFragment school = openSchool();
        click(school.getView().findViewById(R.id.schoolSearchLayout));
        final SchoolSearchFragment search = top(SchoolSearchFragment.class);
        search.autoComplete.setText("北京市朝阳");
        waitFor(() -> search.autoComplete.getAdapter().getCount() == 1);
        assertEquals("北京市朝阳中学", search.autoComplete.getAdapter().getItem(0));

        search.autoComplete.getOnItemClickListener().onItemClick(null, null, 0, 0);
        waitFor(() -> search.listView.getAdapter().getItemCount() == 2);
        assertEquals(names("北京市朝阳中学初二三班", "北京市朝阳中学初三一班"), rowNames(search.listView));
        assertTrue(search.listView.isShown());
    }

    @Test
    public void followAddsTheClassDeviceAndUnfollowTakesItBack() {
        login();
        final SchoolMainFragment school = openSchool();
        final View follow = row(school.listView, 2).findViewById(R.id.schoolClassItemAddBtn);
        assertFalse(follow.isSelected());

        click(follow);
        waitFor(() -> row(school.listView, 2).findViewById(R.id.schoolClassItemAddBtn).isSelected());
        assertTrue(userDeviceIds().contains("3002"));

        click(row(school.listView, 2).findViewById(R.id.schoolClassItemAddBtn));
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> !row(school.listView, 2).findViewById(R.id.schoolClassItemAddBtn).isSelected());
        assertFalse(userDeviceIds().contains("3002"));
    }

    @Test
    public void pickingACityReloadsTheList() {
        SchoolMainFragment school = openSchool();
        click(school.schoolCityCurrTv);
        final SchoolCityFragment cities = top(SchoolCityFragment.class);
        waitFor(() -> cities.mTagFlowLayout.getChildCount() == 2);
        assertEquals("杭州", ((TextView) cities.mTagFlowLayout.getChildAt(1)).getText().toString());

        click(cities.mTagFlowLayout.getChildAt(1));
        waitFor(() -> rowNames(school.listView).equals(names("杭州市西湖小学三年级四班")));
        assertEquals("杭州", school.schoolCityCurrTv.getText().toString());
        assertTrue(school.isVisible());
    }

    @Test
    public void onlyAnOpenClassOpensItsDeviceForALoggedInUser() {
        login();
        SchoolMainFragment school = openSchool();
        click(row(school.listView, 1));
        assertNull(main.getSupportFragmentManager().findFragmentByTag(DeviceDetailFragment.class.getName()));

        click(row(school.listView, 0));
        assertTrue(top(DeviceDetailFragment.class).isAdded());
    }

    @Test
    public void aLoggedOutUserWhoFollowsIsSentToLogin() {
        SchoolMainFragment school = openSchool();
        click(row(school.listView, 2).findViewById(R.id.schoolClassItemAddBtn));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(row(school.listView, 2).findViewById(R.id.schoolClassItemAddBtn).isSelected());
    }

    // The school screen as the user reaches it: the crowdfunding tab's "installed devices" link.
    private SchoolMainFragment openSchool() {
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
        idle();
        click(main.findViewById(R.id.mainTabCrowdLv));
        click(main.findViewById(R.id.crowdInstalledDevicesTv));
        final SchoolMainFragment school = top(SchoolMainFragment.class);
        waitFor(() -> school.listView.getAdapter().getItemCount() > 0);
        return school;
    }

    private static void login() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        idle();
        ((EditText) login.findViewById(R.id.phoneFieldLayout)).setText("13800138000");
        ((EditText) login.findViewById(R.id.pwdFieldLayout)).setText("123456");
        click(login.findViewById(R.id.loginBtn));
        waitFor(login::isFinishing);
        controller.pause().stop().destroy();
    }

    private static List<String> userDeviceIds() {
        final AtomicReference<List<String>> ids = new AtomicReference<>();
        ApiClient.getDeviceList(0, new Subscriber<RespBase<ArrayList<DeviceInfo>>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                throw new AssertionError(e);
            }

            @Override
            public void onNext(RespBase<ArrayList<DeviceInfo>> resp) {
                List<String> list = new ArrayList<>();
                for (DeviceInfo d : resp.data) {
                    list.add(d.deviceId);
                }
                ids.set(list);
            }
        });
        waitFor(() -> ids.get() != null);
        return ids.get();
    }

    private <T extends Fragment> T top(Class<T> type) {
        idle();
        return type.cast(main.getSupportFragmentManager().findFragmentByTag(type.getName()));
    }

    private static View row(RecyclerView list, int position) {
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> rowNames(RecyclerView list) {
        List<String> names = new ArrayList<>();
        SchoolMainFragment.SchoolClassAdapter adapter = (SchoolMainFragment.SchoolClassAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            SchoolClassInfo info = adapter.getItem(i);
            names.add(info.schoolName + info.className);
        }
        return names;
    }

    private static List<String> names(String... names) {
        return java.util.Arrays.asList(names);
    }

    private static void click(View view) {
        idle();
        assertTrue(view.performClick());
        idle();
    }
}
