/*
 * Shows the city name passed in through the arguments, then fetches the cities that have schools
 * and fills the tag layout with their names. The cities field is written by the response handler
 * and read by the tag click handler. A tap can only reach a row after the adapter exists, and the
 * adapter is built from that same list. Tapping a city posts its area name and id and then closes
 * this screen. onDestroy cancels the request that onLazyInitView started.
 */
package biz.obroza.newwind.ui.school;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import biz.obroza.newwind.R;
import biz.obroza.newwind.api.ApiClient;
import biz.obroza.newwind.model.event.school.SchoolCityChangeEvent;
import biz.obroza.newwind.model.resp.base.RespBase;
import biz.obroza.newwind.model.resp.school.SchoolCopCityInfo;
import biz.obroza.newwind.ui.base.BaseFragment;
import biz.obroza.newwind.utils.ErrorMessages;
import biz.obroza.newwind.views.tagflow.TagAdapter;
import biz.obroza.newwind.views.tagflow.TagFlowLayout;

import butterknife.BindView;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;
import rx.Subscription;

/**
 * 学校所在城市: lists the cities that have schools as tags; picking one posts a
 * SchoolCityChangeEvent, which both school screens handle, and closes this screen.
 */
public class SchoolCityFragment extends BaseFragment {
    /**
     * Bundle key for the name shown as the current city. It is used for display only and does not
     * filter the list.
     */
    private static final String PARAM_CITY_NAME = "PARAM_CITY_NAME";

    @BindView(R.id.tagflow)
    TagFlowLayout mTagFlowLayout;
    @BindView(R.id.schoolCityCurrTv)
    TextView schoolCityCurrTv;

    /**
     * Tag positions index straight into this list because the tag names are built from it in the
     * same order.
     */
    List<SchoolCopCityInfo> cities;
    /**
     * Held so onDestroy can cancel the request.
     */
    private Subscription citiesSubscription;

    public static SchoolCityFragment newInstance(String cityName) {
        SchoolCityFragment fragment = new SchoolCityFragment();
        Bundle args = new Bundle();
        args.putString(PARAM_CITY_NAME, cityName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.school_city_fragment;
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // Relies on the arguments set by newInstance.
        schoolCityCurrTv.setText(getArguments().getString(PARAM_CITY_NAME));
        initLoadManager(mTagFlowLayout);
        // Shows the content state before the request starts, so the tag area is visible while
        // cities load.
        showContent();
        mTagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public void onTagClick(View view, int position) {
                // 把选中的城市交给事件总线
                SchoolCopCityInfo city = cities.get(position);
                // The event is posted before pop, so subscribers get the new city while this
                // screen is still on the stack.
                EventBus.getDefault().post(new SchoolCityChangeEvent(city.areaName, city.areaId));
                pop();
            }
        });
        // The response is handled in onNext. onCompleted has nothing to do.
        citiesSubscription = ApiClient.getSchoolCopCities(new Subscriber<RespBase<List<SchoolCopCityInfo>>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // On failure only a toast appears, and the tag layout keeps no adapter, so no city
                // can be picked.
                showToast(ErrorMessages.fromThrowable(e));
            }

            @Override
            public void onNext(RespBase<List<SchoolCopCityInfo>> respBase) {
                // A code of 0 means success. Any other code shows the server message with the code
                // instead.
                if (respBase.code == 0) {
                    cities = respBase.data;
                    List<String> names = new ArrayList<>();
                    for (SchoolCopCityInfo city : cities) {
                        names.add(city.areaName);
                    }
                    // A new adapter is made for each response. Each tag uses the hot-city item
                    // layout and shows only the city name.
                    mTagFlowLayout.setAdapter(new TagAdapter<String>(names) {
                        @Override
                        protected View getView(ViewGroup parent, int position, String item) {
                            TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.city_select_hot_item, parent, false);
                            tv.setText(item);
                            return tv;
                        }
                    });
                    showEmpty();
                } else {
                    showToast(ErrorMessages.fromResponse(respBase.msg, respBase.code));
                }
            }
        });
    }

    @OnClick(R.id.schoolCityClose)
    void onClose() {
        pop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the city request held since onLazyInitView, so a late response does not reach
        // this fragment after it is destroyed.
        ApiClient.cancelSubscription(citiesSubscription);
    }
}
