/*
 * Shows a school search screen. Typing into an autocomplete field sends one search request per
 * keystroke. The returned school names fill the suggestion dropdown, and their ids are kept in a
 * parallel list. Picking a suggestion loads a paged list of that school's classes into a
 * RecyclerView. The current city id narrows both the school search and the class query, and it
 * changes when a SchoolCityChangeEvent arrives on EventBus. Each request kind keeps its own
 * subscription, which is cancelled before a new request starts and again in onDestroy.
 */
package biz.obroza.newwind.ui.school;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import biz.obroza.newwind.R;
import biz.obroza.newwind.model.event.school.SchoolCityChangeEvent;
import biz.obroza.newwind.model.resp.school.SchoolClassInfo;
import biz.obroza.newwind.model.resp.school.SchoolSearchBean;
import biz.obroza.newwind.model.resp.school.SchoolSearchClassesBean;
import biz.obroza.newwind.api.ApiClient;
import biz.obroza.newwind.ui.MyApplication;
import biz.obroza.newwind.ui.base.BaseFragment;
import biz.obroza.newwind.ui.devices.DeviceDetailFragment;
import biz.obroza.newwind.ui.login.LoginActivity;
import biz.obroza.newwind.utils.ErrorMessages;
import biz.obroza.newwind.views.divider.DividerBuilder;

import butterknife.BindView;
import butterknife.OnClick;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.fenrovio.common.utils.KeyboardUtils;
import com.fenrovio.common.utils.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.byteam.superadapter.OnItemClickListener;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Subscriber;
import rx.Subscription;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SchoolSearchFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SchoolSearchFragment extends BaseFragment implements TextWatcher, BGARefreshLayout.BGARefreshLayoutDelegate {

    /**
     * Bundle keys written by newInstance and read back in onLazyInitView; both sides must use the
     * same constants or the city id and name come back null.
     */
    private static final String PARAM_SEARCH_CITY_ID = "PARAM_SEARCH_CITY_ID";

    private static final String PARAM_SEARCH_CITY_NAME = "PARAM_SEARCH_CITY_NAME";

    @BindView(R.id.et_search)
    AppCompatAutoCompleteTextView autoComplete;

    @BindView(R.id.listView)
    RecyclerView listView;

    @BindView(R.id.refreshLayout)
    BGARefreshLayout refreshLayout;
    @BindView(R.id.schoolCityCurrTv)
    TextView schoolCityCurrTv;

    @BindView(R.id.listLayout)
    LinearLayout searchResultLayout;

    //查询学校ids（学校名字以此为前提,因为学校名字相同）
    List<String> searchIds;

    /**
     * Built in onLazyInitView with null data; its rows open device details only for classes whose
     * serviceState is 1.
     */
    private SchoolMainFragment.SchoolClassAdapter classAdapter;

    com.fenrovio.loadandretrymgr.LoadingManager loadRetryMgr;
    /**
     * Page index of the last loaded page (loadNextPage asks for the one after it); it starts at 1,
     * a pull-down refresh resets it to 1, and otherwise it is replaced by the page number each
     * successful response reports.
     */
    private int pageNum = 1;

    /**
     * Set only by a successful first-page response. The load-more callback compares pageNum
     * against it, so while it is still 0 no further page is requested.
     */
    private int totalPages;

    /**
     * Receives the school names from searchSchools; positions in its dropdown are matched against
     * searchIds when a suggestion is clicked.
     */
    private SearchAdapter<String> searchAdapter;

    //选择的条件查询
    String searchCityId;

    String cityName;

    /**
     * Null until a suggestion is clicked; sent with every class request, so the list always
     * belongs to the last picked school.
     */
    private String selectedSchoolId;

    /**
     * Kept so that a newer request, or onDestroy, can cancel the pending class request before
     * another one starts.
     */
    private Subscription listSubscription;

    /**
     * Same role for school-name searches, so only the newest keystroke's request stays subscribed.
     */
    private Subscription searchSubscription;

    public SchoolSearchFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     */
    public static SchoolSearchFragment newInstance(String cityName, String cityId) {
        SchoolSearchFragment fragment = new SchoolSearchFragment();
        Bundle args = new Bundle();
        args.putString(PARAM_SEARCH_CITY_ID, cityId);
        args.putString(PARAM_SEARCH_CITY_NAME, cityName);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Registering this fragment as delegate is what routes the layout to the two
     * onBGARefreshLayout callbacks below; the view holder is then built from the activity.
     */
    private void initRefreshLayout() {
        refreshLayout.setDelegate(this);
        //设置下拉刷新
        cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder refreshViewHolder = new cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder(_mActivity, false);
        refreshLayout.setRefreshViewHolder(refreshViewHolder);
    }

    private void loadFirstPage() {

        // Requests the page held in pageNum for the selected school and city, and replaces the
        // rows with the result; a pull-down refresh sets pageNum to 1 before calling here.
        showContent();
        // Cancelling first keeps a slower, earlier response from overwriting the list for a newly
        // chosen school.
        ApiClient.cancelSubscription(listSubscription);
        listSubscription = ApiClient.loadSchoolClasses(pageNum, searchCityId, selectedSchoolId,
                new Subscriber<SchoolSearchClassesBean>() {

                    @Override
                    public void onNext(SchoolSearchClassesBean schoolSearchClassesBean) {
                        if (schoolSearchClassesBean.code == 0) {
                            // The server's pageNum and totalPages become the paging state; for
                            // example, pageNum 3 with totalPages 3 makes the load-more callback
                            // return false and stops further loads.
                            pageNum = schoolSearchClassesBean.info.pageNum;
                            totalPages = schoolSearchClassesBean.info.totalPages;
                            // The first page goes through classAdapter.replaceAll, while loadNextPage
                            // passes later pages to classAdapter.addAll.
                            classAdapter.replaceAll(schoolSearchClassesBean.data);
                            // A null or empty data list shows the empty state instead of the list.
                            if (schoolSearchClassesBean.data != null && !schoolSearchClassesBean.data.isEmpty()) {
                                showEmpty();
                            } else {
                                showLoading();
                            }

                            refreshLayout.endRefreshing();
                        } else {
                            // On a non-zero code the message is shown, and the content view comes
                            // back with the earlier rows still in the adapter.
                            showMessage(ErrorMessages.fromResponse(schoolSearchClassesBean.msg, schoolSearchClassesBean.code));
                            refreshLayout.endRefreshing();
                            showEmpty();
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures that reach onError switch to the retry view; no refresh-layout
                        // call is made on this path.
                        showRetry();
                    }
                });
    }

    void loadNextPage() {

        // Fetches the page after the stored pageNum and hands the rows to classAdapter.addAll; totalPages is not
        // updated here, so the limit from the first page stays in force.
        ApiClient.cancelSubscription(listSubscription);
        listSubscription = ApiClient.loadSchoolClasses(pageNum + 1, searchCityId, selectedSchoolId,
                new Subscriber<SchoolSearchClassesBean>() {

                    @Override
                    public void onNext(SchoolSearchClassesBean result) {
                        if (result.code == 0) {
                            // Only pageNum is taken from the response, and the load-more callback
                            // compares it with totalPages to decide whether another load is allowed.
                            pageNum = result.info.pageNum;
                            classAdapter.addAll(result.data);
                            refreshLayout.endLoadingMore();
                        } else {
                            showMessage(ErrorMessages.fromResponse(result.msg, result.code));
                            refreshLayout.endLoadingMore();
                            // On an error code the message is shown and the existing rows are
                            // redrawn unchanged.
                            classAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The try covers the toast and adapter refresh; if either throws, the
                        // fallback still calls refreshLayout.endLoadingMore(), so both paths end with
                        // the same call.
                        try {
                            showToast(ErrorMessages.fromThrowable(e));
                            refreshLayout.endLoadingMore();
                            classAdapter.notifyDataSetChanged();
                        } catch (Throwable throwable) {
                            LogUtils.error(throwable.getMessage());
                            refreshLayout.endLoadingMore();
                        }
                    }
                });

    }

    /**
     * Starts over from page 1 with the current school and city, so the first page replaces all
     * rows that were added later.
     */
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        pageNum = 1;
        loadFirstPage();
    }


    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * 开始加载下一页数据
     *
     * @param bgaRefreshLayout
     * @return true: 可以进行加载更多, false: 不再加载更多
     */
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        // Refuses without a request once the last reported page is reached; for example, pageNum 2
        // with totalPages 2 returns false here. Otherwise the request starts and true is returned
        // before it completes.
        if (pageNum >= totalPages) {
            return false;
        }
        loadNextPage();
        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Sends the typed text with the current city. The response replaces both searchIds and the
     * dropdown names, whose orders must agree because a clicked name's index among them picks its id.
     */
    void searchSchools(String name) {
        // Cancelling the earlier search means fast typing leaves only the newest query's results
        // in the dropdown.
        ApiClient.cancelSubscription(searchSubscription);
        searchSubscription = ApiClient.searchSchools(name, searchCityId,
                new Subscriber<SchoolSearchBean>() {
                    @Override
                    public void onNext(SchoolSearchBean schoolSearchBean) {
                        searchIds = schoolSearchBean.ids;
                        searchAdapter.setItems(schoolSearchBean.names);
                        // An empty id list shows the empty view and any other list the
                        // results; onLazyInitView starts the manager on the results.
                        if (searchIds.size() == 0) {
                            loadRetryMgr.showEmpty();
                        } else {
                            loadRetryMgr.showContent();
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed search only shows a message; the previous suggestions and
                        // searchIds stay as they were.
                        showMessage(ErrorMessages.fromThrowable(e));
                    }
                });
    }

    @OnClick(R.id.schoolCityCurrTv)
    void changeCity() {
        start(SchoolCityFragment.newInstance(cityName));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.school_search_fragment;
    }

    @Subscribe
    public void onCityChange(SchoolCityChangeEvent event) {
        // Only the stored city and its label change; nothing reloads, so the new city applies from
        // the next search or class request.
        searchCityId = event.cityID;
        cityName = event.cityName;
        schoolCityCurrTv.setText(cityName);
    }

    @OnClick(R.id.backTv)
    public void onClick() {
        pop();
    }

    @Override
    public void onDestroy() {
        // EventBus is unregistered first, so city events stop during teardown. Both pending
        // requests are then cancelled. The adapter is released only if setup got far enough to
        // create it.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        ApiClient.cancelSubscription(listSubscription);
        ApiClient.cancelSubscription(searchSubscription);

        if (classAdapter != null) {
            classAdapter.release();
        }


    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);

        // A missing arguments bundle throws here. The toast is shown and the rest of setup is
        // skipped, leaving the adapters, listeners and EventBus registration unset.
        try {
            searchCityId = getArguments().getString(PARAM_SEARCH_CITY_ID);
            cityName = getArguments().getString(PARAM_SEARCH_CITY_NAME);
        } catch (Exception e) {
            showToast("数据有误");
            return;
        }
        schoolCityCurrTv.setText(cityName);

        // The callback passes the view it receives to setupRetryButton.
        loadRetryMgr = com.fenrovio.loadandretrymgr.LoadingManager.create(searchResultLayout, new com.fenrovio.loadandretrymgr.OnRetryListener() {
            @Override
            public void onRetry(View view) {
                setupRetryButton(view);
            }
        });
        // school_search_result_empty_view is registered on loadRetryMgr before the first
        // showContent call switches the manager.
        loadRetryMgr.statusViews.setEmptyLayout(R.layout.school_search_result_empty_view);
        initLoadManager(listView);
        setLoadLayout(R.layout.school_search_empty);
        loadRetryMgr.showContent();
        showEmpty();

        // Starts with null data, so no rows show until loadFirstPage fills it.
        classAdapter = new SchoolMainFragment.SchoolClassAdapter(this.context, null, R.layout.school_class_list_item_view, SchoolSearchFragment.this);
        classAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View rootView, int id, int position) {
                SchoolClassInfo schoolClassInfo = (SchoolClassInfo) classAdapter.getItem(position);


                // Only serviceState 1 reacts to a tap; any other value ignores it. A logged-out
                // user is sent to the login activity instead of the detail screen.
                if (schoolClassInfo.serviceState == 1) {
                    if (!MyApplication.isLogin()) {
                        openActivity(LoginActivity.class);
                    } else {
                        start(DeviceDetailFragment.newInstance(schoolClassInfo.classId, schoolClassInfo.isConcerned()));
                    }
                }
            }
        });

        initRefreshLayout();

        listView.setLayoutManager(new LinearLayoutManager(this.context));
        listView.addItemDecoration(new DividerBuilder.DividerDecorationBuilder(_mActivity)
                .color(Color.parseColor("#f9f9f9"))
                .sizeRes(R.dimen.y10).build());


        searchAdapter = new SearchAdapter<>(this.context,
                R.layout.school_search_list_item,
                R.id.schoolSearchNameTv);
        autoComplete.setAdapter(searchAdapter);
        autoComplete.addTextChangedListener(this);
        // A threshold of 1 lets the dropdown open after a single character, matching
        // onTextChanged, which searches on any non-empty text.
        autoComplete.setThreshold(1);

        autoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The clicked row may be filtered, so its name is looked up in the unfiltered
                // names, whose order is that of searchIds.
                String name = searchAdapter.getItem(position);
                selectedSchoolId = searchIds.get(searchAdapter.originalItems == null ? position : searchAdapter.originalItems.indexOf(name));
                KeyboardUtils.hideKeyboard(autoComplete);
                loadFirstPage();

            }
        });

        listView.setAdapter(classAdapter);

        KeyboardUtils.showKeyboard(autoComplete);

        // Registered last, so a city event can only arrive after the views and adapters exist.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        KeyboardUtils.hideKeyboard(autoComplete);
        // The page name must match the one passed to onPageStart in onResume, so that both calls
        // refer to the same page.
        MobclickAgent.onPageEnd("学校搜索"); //手动统计页面
        MobclickAgent.onPause(this.getContext());
    }

    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onPageStart("学校搜索"); //统计页面
        MobclickAgent.onResume(this.getContext());//统计时长
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Empty text clears the suggestions without a request; any other change, deletions
        // included, fires a new search.
        if (s == null || s.length() == 0) {
            searchAdapter.clear();
        } else {
            searchSchools(s.toString());
        }
    }

    /**
     * Holds the strings shown in the autocomplete dropdown and narrows them by prefix. getCount,
     * getItem and the views read items, while originalItems keeps the unfiltered set once
     * filtering has started.
     */
    public static class SearchAdapter<T> extends BaseAdapter implements Filterable {
        /**
         * Contains the list of objects that represent the data of this
         * adapter. Once the filter has run, it only holds the filtered values.
         */
        private List<T> items;

        /**
         * Lock used to modify the content of {@link #items} and {@link #originalItems}.
         * It is also used by the filter (see {@link #getFilter()}) to make a
         * synchronized copy of the original data.
         */
        private final Object lock = new Object();

        /**
         * A copy of the original items, created the first time the filter runs.
         */
        @Nullable
        private ArrayList<T> originalItems;

        /**
         * The resource indicating what views to inflate to display the drop down
         * content of this adapter.
         */
        private int dropDownResource;

        /**
         * If the inflated resource is not a TextView, {@link #fieldId} is used to find
         * a TextView inside the inflated views hierarchy. This field must contain the
         * identifier that matches the one defined in the resource file.
         */
        private int fieldId;

        /**
         * The resource indicating what views to inflate to display the content of this
         * adapter.
         */
        private int resource;

        /**
         * Indicates whether or not {@link #notifyDataSetChanged()} is called after
         * {@link #items} has been modified.
         */
        private boolean notifyOnChange = true;

        private Context context;

        private final LayoutInflater inflater;

        public SearchAdapter(@NonNull Context context, @LayoutRes int resource, @IdRes int textViewResourceId) {
            this(context,
                    resource,
                    textViewResourceId,
                    new ArrayList<T>());
        }

        /**
         * Constructor
         *
         * @param context            The current context.
         * @param resource           The resource ID for a layout file containing a TextView
         *                           to use when instantiating views.
         * @param textViewResourceId The id of the TextView within the layout resource to be populated
         * @param objects            The objects to represent in the ListView.
         */
        public SearchAdapter(@NonNull Context context, @LayoutRes int resource,
                             @IdRes int textViewResourceId, @NonNull List<T> objects) {

            this.context = context;
            this.inflater = LayoutInflater.from(context);
            // Normal and drop-down rows share one layout, and the supplied list becomes items
            // directly.
            this.dropDownResource = this.resource = resource;
            this.items = objects;
            fieldId = textViewResourceId;
        }

        private View createViewFromResource(LayoutInflater inflater, int position, View convertView,
                                            ViewGroup parent, int resource) {
            View view;
            TextView text;

            // A recycled convertView is reused as it is, so setText below must overwrite each
            // row's text.
            if (convertView == null) {
                view = inflater.inflate(resource, parent, false);
            } else {
                view = convertView;
            }

            try {
                // A fieldId of 0 treats the whole inflated view as the TextView; a wrong view type
                // is rethrown as IllegalStateException with the ClassCastException as its cause.
                if (fieldId == 0) {
                    // If no custom field is assigned, assume the whole
                    // resource is a TextView
                    text = (TextView) view;
                } else {
                    // Otherwise, find the TextView field within the layout
                    text = (TextView) view.findViewById(fieldId);
                }
            } catch (ClassCastException e) {
                Log.e("ArrayAdapter",
                        "You must supply a resource ID for a TextView");
                throw new IllegalStateException(
                        "ArrayAdapter requires the resource ID to be a TextView", e);
            }

            T item = getItem(position);
            // CharSequence items are shown as they are; anything else goes through toString(), so
            // a null item would throw here.
            if (item instanceof CharSequence) {
                text.setText((CharSequence) item);
            } else {
                text.setText(item.toString());
            }

            return view;
        }

        /**
         * Removes all items from the adapter
         */
        public void clear() {
            // After the filter has run, only originalItems is emptied; items keeps the last
            // filtered rows until the next publishResults replaces it.
            synchronized (lock) {
                if (originalItems != null) {
                    originalItems.clear();
                } else {
                    items.clear();
                }
            }

            if (notifyOnChange) {
                notifyDataSetChanged();
            }
        }

        /**
         * Sets the contents of the adapter
         *
         * @param newItems The items to add to the adapter
         */
        public void setItems(Collection<? extends T> newItems) {

            // A null or empty collection goes through clear(), including its notification.
            if (newItems == null || newItems.isEmpty()) {
                clear();
                return;
            }
            synchronized (lock) {
                // The shown rows, and the unfiltered set once a filter pass has made it, receive
                // the new items, so they agree until the next filter pass.
                if (originalItems != null) {
                    originalItems.clear();
                    originalItems.addAll(newItems);
                }
                items.clear();
                items.addAll(newItems);
            }

            if (notifyOnChange) {
                notifyDataSetChanged();
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int getCount() {
            // Counts the current items, which are the filtered rows once a filter pass has
            // published.
            return items.size();
        }

        @Override
        public View getDropDownView(int position, @Nullable View convertView,
                                    @NonNull ViewGroup parent) {
            // Uses the main inflater whenever dropDownInflater is null, and nothing in this class
            // assigns dropDownInflater.
            return createViewFromResource(dropDownInflater == null ? this.inflater
                    : dropDownInflater, position, convertView, parent, dropDownResource);
        }

        private LayoutInflater dropDownInflater;

        private SearchFilter filter;

        @Override
        public Filter getFilter() {
            // Created on first use and then reused, so every filter call shares one SearchFilter.
            if (filter == null) {
                filter = new SearchFilter();
            }
            return filter;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public T getItem(int position) {
            return items.get(position);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so they change whenever filtering changes the rows.
            return position;
        }

        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            return createViewFromResource(inflater, position, convertView, parent, resource);
        }

        /**
         * <p>
         * An array filter constrains the content of the array adapter with a
         * prefix. Each item that does not start with the supplied prefix is
         * removed from the list.
         * </p>
         */
        private class SearchFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence prefix) {
                // Filter runs performFiltering on a worker thread, which is why every read or
                // write of originalItems here takes the lock.
                FilterResults results = new FilterResults();

                // The first pass snapshots items as the unfiltered set, and every later pass
                // filters from that snapshot, not from the narrowed list.
                if (originalItems == null) {
                    synchronized (lock) {
                        originalItems = new ArrayList<>(items);
                    }
                }

                if (prefix == null || prefix.length() == 0) {
                    ArrayList<T> list;
                    synchronized (lock) {
                        list = new ArrayList<>(originalItems);
                    }
                    results.values = list;
                    results.count = list.size();
                } else {
                    // Both sides are lowercased, so matching ignores case; for example, prefix
                    // "no" keeps "Beijing No 4", because the word "no" matches.
                    String prefixString = prefix.toString().toLowerCase();

                    ArrayList<T> values;
                    synchronized (lock) {
                        values = new ArrayList<>(originalItems);
                    }

                    final int count = values.size();
                    final ArrayList<T> newValues = new ArrayList<>();

                    for (int i = 0; i < count; i++) {
                        final T value = values.get(i);
                        final String valueText = value.toString().toLowerCase();

                        // First match against the whole, non-splitted value
                        if (valueText.startsWith(prefixString)) {
                            newValues.add(value);
                        } else {
                            // Splitting on single spaces yields empty words for repeated or
                            // leading spaces; these never match, because the prefix here is
                            // non-empty.
                            final String[] words = valueText.split(" ");
                            final int wordCount = words.length;

                            // Start at index 0, in case valueText starts with
                            // space(s)
                            for (int k = 0; k < wordCount; k++) {
                                if (words[k].startsWith(prefixString)) {
                                    newValues.add(value);
                                    // break adds each value at most once, even when several of its
                                    // words match.
                                    break;
                                }
                            }
                        }
                    }

                    results.values = newValues;
                    results.count = newValues.size();
                }

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                //noinspection unchecked
                items = (List<T>) results.values;
                // Zero results invalidate the data set rather than reporting a change.
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }

        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void notifyDataSetChanged() {
            // The flag is set back to true after every notification, so later clear and setItems
            // calls notify again.
            super.notifyDataSetChanged();
            notifyOnChange = true;
        }
    }

}
