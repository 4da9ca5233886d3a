/*
 * Lets the user pick the city of a school. The current city from the intent extras is shown, the
 * city list is fetched and shown as tags, and tapping a tag posts the chosen CitiesBean on the
 * default EventBus and closes the screen. A successful response is used in two steps. First the
 * bean list is kept in cities for the tag click handler. Then it is mapped to names on an io
 * thread, and the adapter is set on the main thread. onDestroy releases both subscriptions.
 */
package biz.obroza.globaluser.ui.school;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import biz.obroza.globaluser.R;
import biz.obroza.globaluser.model.resp.RespSchoolCity;
import biz.obroza.globaluser.model.resp.RespSchoolCity.CitiesBean;
import biz.obroza.globaluser.model.resp.base.RespBase;
import biz.obroza.globaluser.net.api.ApiClient;
import biz.obroza.globaluser.ui.base.BaseActivity;
import biz.obroza.globaluser.utils.ErrorMessages;
import biz.obroza.newwind.views.tagflow.TagAdapter;
import biz.obroza.newwind.views.tagflow.TagFlowLayout;

import butterknife.Bind;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 学校所在城市
 */
public class SchoolCityActivity extends BaseActivity {
  @Bind(R.id.tagflow) TagFlowLayout mTagFlowLayout;
  @Bind(R.id.schoolCityCurrTv) TextView schoolCityCurrTv;

  /**
   * This is set only by a successful response. Tag positions index into it because the tag names
   * are built from this list in the same order.
   */
  List<CitiesBean> cities;

  @Override protected int getLayoutId() {
    return R.layout.school_city_activity;
  }

  private Subscription cityNamesSubscription;
  private Subscription citiesSubscription;

  @Override protected void initData() {
    try {
      // With no extras, b is null and getString throws. The catch block then shows a toast and
      // closes the screen.
      Bundle b = getIntent().getExtras();
      String city = b.getString("PARAM_CITY_NAME");
      schoolCityCurrTv.setText(city);
      // showContent is called only after the adapter is set in the name subscriber below.
      initLoading(mTagFlowLayout);
      showLoading();
      mTagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
        @Override public void onTagClick(View view, int position) {
          // 把选中的城市交给事件总线
          EventBus.getDefault().post(cities.get(position));
          finish();
        }
      });
      citiesSubscription = ApiClient.fetchSchoolCities(0, new Subscriber<RespBase<RespSchoolCity>>() {
        @Override public void onCompleted() {

        }

        // A failed request only shows a toast and never calls showContent.
        @Override public void onError(Throwable e) {
          showToast(ErrorMessages.getMessage(e));
        }

        @Override public void onNext(RespBase<RespSchoolCity> respRespBase) {
          handleResponse(respRespBase);
        }

        public void handleResponse(RespBase<RespSchoolCity> respRespBase) {
          // Code 0 counts as success. Any other code shows a message built from msg and code, and
          // cities stays unset.
          if (respRespBase.code == 0) {
            cities = respRespBase.data.cities;
            // subscribeOn runs the mapping on an io thread, while observeOn delivers the names to
            // the main thread, where the views can be changed.
            cityNamesSubscription = Observable.just(respRespBase.data.cities)
                .map(new Func1<List<CitiesBean>, List<String>>() {
                  @Override public List<String> call(List<CitiesBean> beanList) {
                    List<String> stringList = null;
                    // A null bean list maps to null, not to an empty list. For two beans the
                    // result holds their two cityName values in order, so tag position 1 maps back
                    // to cities.get(1).
                    if (beanList == null) {
                      stringList = null;
                    } else {
                      stringList = new ArrayList<String>();
                      for (int i = 0; i < beanList.size(); i++) {
                        CitiesBean bean = beanList.get(i);
                        stringList.add(bean.cityName);
                      }
                    }
                    return stringList;
                  }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<List<String>>() {
                  @Override public void call(List<String> stringList) {
                    mTagFlowLayout.setAdapter(new TagAdapter<String>(stringList) {
                      @Override protected View getView(ViewGroup parent, int position, String item) {
                        // Each tag inflates its own TextView with the application context.
                        // attachToRoot is false, so the parent supplies only the layout params.
                        TextView tv =
                            (TextView) LayoutInflater.from(appContext).inflate(R.layout.school_city_tag_item, parent, false);
                        tv.setText(item);
                        return tv;
                      }
                    });
                    showContent();
                  }
                }, new Action1<Throwable>() {
                  // An error while mapping or setting the adapter only shows a toast.
                  @Override public void call(Throwable throwable) {
                    showToast(ErrorMessages.getMessage(throwable));
                  }
                });
          } else {
            showToast(ErrorMessages.getMessage(respRespBase.msg, respRespBase.code));
          }
        }
      });
    } catch (Exception e) {
      showToast("未知错误");
      finish();
    }
  }

  @Override protected Toolbar getToolbar() {
    // No toolbar is bound on this screen, so none is given to the base class.
    return null;
  }

  @OnClick(R.id.schoolCityClose)
  public void onClick() {
    // Closing goes through onBackPressed, so the screen ends without posting any city.
    onBackPressed();
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // cityNamesSubscription is still null here when no successful response arrived, so unsubscribe
    // then receives null.
    ApiClient.unsubscribe(citiesSubscription);
    ApiClient.unsubscribe(cityNamesSubscription);
  }

}
