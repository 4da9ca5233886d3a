/*
 * Lets the user find a school in a given city and browse its classes. Each text change in the
 * autocomplete box starts a remote school search that fills the suggestion adapter and a parallel
 * list of school ids. Picking a suggestion maps it back to its id and loads the first page of
 * classes plus grade tags. Tapping a tag reloads the classes for that grade, and scrolling to the
 * end fetches further pages starting at loadedEnd until totalCount is reached. One subscription
 * per request kind is kept, so a new request cancels the pending one, and onDestroy cancels both.
 */
package biz.obroza.globaluser.ui.school;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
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

import biz.obroza.globaluser.R;
import biz.obroza.globaluser.net.api.ApiClient;
import biz.obroza.globaluser.ui.base.BaseActivity;
import biz.obroza.globaluser.ui.school.model.SchoolClassListResponse;
import biz.obroza.globaluser.ui.school.model.SchoolSearchResponse;
import biz.obroza.globaluser.utils.ErrorMessages;
import biz.obroza.globaluser.views.DividerItemDecoration;
import biz.obroza.globaluser.views.refresh.EasyRecyclerView;
import biz.obroza.globaluser.views.refresh.OnLoadMoreListener;
import biz.obroza.newwind.views.tagflow.TagAdapter;
import biz.obroza.newwind.views.tagflow.TagFlowLayout;

import butterknife.Bind;
import butterknife.OnClick;

import com.fenrovio.common.utils.KeyboardUtils;
import com.fenrovio.common.utils.LogUtils;
import com.fenrovio.loadandretrymgr.LoadingManager;
import com.fenrovio.loadandretrymgr.OnRetryListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;

public class SchoolSearchActivity extends BaseActivity implements TextWatcher {


    @Bind(R.id.et_search)
    AppCompatAutoCompleteTextView autoComplete;
    @Bind(R.id.schoolGradeTags)
    TagFlowLayout schoolGradeTags;
    @Bind(R.id.listView)
    EasyRecyclerView listView;
    @Bind(R.id.listLayout)
    LinearLayout searchResultLayout;
    /**
     * Shared by the three class loaders: loadClasses and loadClassesByGrade replace its data,
     * while loadMoreClasses appends to it.
     */
    private SchoolMainFragment.SchoolClassAdapter classAdapter;
    /**
     * Footer shown while a further page is fetched; every response path of loadMoreClasses removes
     * it again.
     */
    private View loadMoreView;
    LoadingManager loadingManager;
    /**
     * Server offset (page.end) where the loaded rows stop, and the start offset of the next page
     * request. Example: end 20 with total 45 makes the next request start at 20; once end reaches
     * 45, onLoadMore stops without fetching.
     */
    private int loadedEnd;
    private int totalCount;
    /**
     * Index-aligned with the suggestion strings of the last search response; onItemClick depends
     * on that alignment to pick an id.
     */
    List<Integer> schoolIds;
    /**
     * Index-aligned with the grade tags from the same class list response, so a tag position
     * selects its grade name.
     */
    List<String> gradeNames;
    /**
     * Null means all grades; loadMoreClasses sends the current value so that later pages keep the
     * same filter.
     */
    private String gradeName;

    private int schoolId;
    private Subscription searchSubscription;
    private Subscription classSubscription;
    private SuggestionAdapter<String> suggestionAdapter;

    /**
     * Sent with every school search to limit results to this city.
     */
    String cityId;

    @Override
    protected Toolbar getToolbar() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.school_search_activity;
    }

    @Override
    protected void initData() {
        try {
            // A missing extras bundle throws here and is caught below; the early return then skips
            // all adapter and listener setup.
            cityId = getIntent().getExtras().getString("PARAM_SEARCH_CITY_ID");
        }catch (Throwable e){
            showToast("数据有误");
            return;
        }
        // Loading, empty and retry states are drawn over the search result layout; the retry view
        // is wired through bindRetryButton.
        loadingManager = LoadingManager.create(searchResultLayout, new OnRetryListener() {
            @Override
            public void onRetry(View view) {
                bindRetryButton(view);
            }
        });
        loadingManager.statusViews.setEmptyLayout(R.layout.school_search_result_empty_view);

        initLoading(listView);
        loadingManager.showContent();
        showContent();
        classAdapter = new SchoolMainFragment.SchoolClassAdapter(appContext,null, R.layout.school_main_list_classes_item);
        loadMoreView = View.inflate(appContext, R.layout.base_view_load_more, null);
        loadMoreView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        listView.setLayoutManager(new LinearLayoutManager(appContext));
        listView.addItemDecoration(new DividerItemDecoration(appContext, LinearLayoutManager.VERTICAL, "#cfd6de"));
        listView.setAdapterWithProgress(classAdapter);
        // Pull-to-refresh only stops the spinner and does not reload any data.
        listView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listView.setRefreshing(false);
            }
        });
        listView.setOnloadmoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(int currentPage) {
                // Every page has already been loaded
                if(loadedEnd >= totalCount){
                    listView.stopLoadMore();
                    return;
                }
                // The footer is added before the request so the user sees progress until the
                // response removes it.
                classAdapter.addFooter(loadMoreView);
                loadMoreClasses();
            }
        });
        suggestionAdapter = new SuggestionAdapter<>(this, R.layout.school_search_list_item, R.id.schoolSearchNameTv);
        autoComplete.setAdapter(suggestionAdapter);
        autoComplete.addTextChangedListener(this);
        // A threshold of one lets the dropdown filter after a single typed character.
        autoComplete.setThreshold(1);
        autoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String item = suggestionAdapter.getItem(i);
                // getItem reads the possibly filtered list, so once a filter has run the item is
                // looked up in the full list to get the position that matches schoolIds. Example:
                // server order [A, B, C], filtered to [C]; tapping i=0 gives C, indexOf returns 2,
                // and schoolIds.get(2) is used. With duplicate names indexOf picks the first one.
                schoolId = schoolIds.get(suggestionAdapter.originalValues == null ? i : suggestionAdapter.originalValues.indexOf(item));
                KeyboardUtils.hideKeyboard(autoComplete);
                loadClasses();
            }
        });
        // The tags start empty; loadClasses supplies them from the class list response.
        schoolGradeTags.setAdapter(new TagAdapter<String>(null) {
            @Override
            protected View getView(ViewGroup parent, int position, String s) {
                TextView tag = (TextView) LayoutInflater.from(appContext).inflate(R.layout.school_search_grade_tag_item, parent, false);
                tag.setText(s);
                return tag;
            }
        });
        schoolGradeTags.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public void onTagClick(View view, int position) {
                // The position indexes gradeNames, so tags and names must come from the same
                // response.
                gradeName = gradeNames.get(position);
                loadClassesByGrade();
            }
        });
        KeyboardUtils.showKeyboard(autoComplete);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @OnClick(R.id.backImg)
    public void onClick() {
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        ApiClient.unsubscribe(searchSubscription);
        ApiClient.unsubscribe(classSubscription);
        super.onDestroy();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Empty text clears the suggestions and sends no request.
        if (s == null || s.length() == 0) {
            suggestionAdapter.clear();
            return;
        }
        // A request is sent on every keystroke; searchSchools cancels the previous one first.
        searchSchools(s.toString());
    }

    void searchSchools(String name) {
        // Cancelling first stops a slower, older response from overwriting newer suggestions.
        ApiClient.unsubscribe(searchSubscription);
        searchSubscription = ApiClient.searchSchools(name,cityId,0, new Subscriber() {
            public void onResponse(SchoolSearchResponse response) {
                schoolIds = response.schoolIds;
                suggestionAdapter.setItems(response.items);
                // No matches swap the result area to the empty layout set in initData.
                if(schoolIds.size() == 0){
                    loadingManager.showEmpty();
                }else {
                    loadingManager.showContent();
                }
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // On failure only a message is shown; the current suggestions and ids stay as they
                // were.
                showMessage(ErrorMessages.getMessage(e));
            }

            @Override
            public void onNext(Object o) {
                onResponse((SchoolSearchResponse) o);
            }
        });
    }

    void loadClasses(){
        // Clearing the grade filter makes a newly chosen school start with classes of all grades.
        gradeName = null;
        showLoading();
        ApiClient.unsubscribe(classSubscription);
        // Offset 0 with a null grade asks for the first unfiltered page of the selected school.
        classSubscription = ApiClient.getClassList(0,null, schoolId, new Subscriber() {

            public void onResponse(SchoolClassListResponse response) {
                // Code 0 is the success case; otherwise the server message is shown. Both branches
                // end by showing the content view.
                if(response.code == 0){
                    loadedEnd = response.page.end;
                    totalCount = response.page.total;
                    gradeNames = response.gradeNames;
                    schoolGradeTags.getAdapter().setData(response.tags);
                    classAdapter.setData(response.classes);
                    listView.setRefreshing(false);
                }else{
                    showMessage(ErrorMessages.getMessage(response.message,response.code));
                    listView.setRefreshing(false);
                }
                showContent();
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Transport failures, unlike server error codes, switch to the retry layout.
                showRetryLayout();
            }

            @Override
            public void onNext(Object o) {
                onResponse((SchoolClassListResponse) o);
            }
        });
    }

    /**
     * Replaces only the classes and page counters; the grade tags and gradeNames from loadClasses
     * stay as they are so the user can pick another grade.
     */
    void loadClassesByGrade(){
        showLoading();
        ApiClient.unsubscribe(classSubscription);
        classSubscription = ApiClient.getClassList(0, gradeName,schoolId, new Subscriber() {

            public void onResponse(SchoolClassListResponse response) {
                if(response.code == 0){
                    loadedEnd = response.page.end;
                    totalCount = response.page.total;
                    classAdapter.setData(response.classes);
                    listView.setRefreshing(false);
                }else{
                    showMessage(ErrorMessages.getMessage(response.message,response.code));
                    listView.setRefreshing(false);
                }
                showContent();
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                showRetryLayout();
            }

            @Override
            public void onNext(Object o) {
                onResponse((SchoolClassListResponse) o);
            }
        });
    }

    void loadMoreClasses(){
        // All class requests share classSubscription, so a page fetch cancels a pending full load
        // and vice versa.
        ApiClient.unsubscribe(classSubscription);
        // No loading screen is shown here; the footer added in onLoadMore is the only progress
        // indicator.
        classSubscription = ApiClient.getClassList(loadedEnd,gradeName, schoolId, new Subscriber() {


            public void onResponse(SchoolClassListResponse response) {
                if(response.code == 0){
                    loadedEnd = response.page.end;
                    // totalCount is not changed by further pages; only the end offset moves
                    // forward.
                    classAdapter.removeFooter();
                    classAdapter.addAll(response.classes);
                    listView.stopLoadMore();
                }else{
                    showMessage(ErrorMessages.getMessage(response.message,response.code));
                    classAdapter.removeFooter();
                    listView.stopLoadMore();
                    classAdapter.showLoadMoreError();
                }
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // If the error handling itself throws, the failure is logged and load-more is
                // still stopped so the list is not left waiting.
                try {
                    showToast(ErrorMessages.getMessage(e));
                    classAdapter.removeFooter();
                    listView.stopLoadMore();
                    classAdapter.showLoadMoreError();
                }catch (Throwable e2){
                    LogUtils.error(e2.getMessage());
                    listView.stopLoadMore();
                }
            }


            @Override
            public void onNext(Object o) {
                onResponse((SchoolClassListResponse) o);
            }

        });
    }

    /**
     * Dropdown adapter for the autocomplete box. objects holds the rows on display; originalValues
     * holds the full list once a filter has run, and lock guards both against the filter's
     * background thread.
     */
    public static class SuggestionAdapter<T> extends BaseAdapter implements Filterable {
        private Context context;
        private int resId;

        private List<T> objects;

        private final Object lock = new Object();

        private int dropDownResId;

        private LayoutInflater inflater, dropDownInflater;

        private boolean notifyOnChange = true;

        /**
         * Null until the first filter pass copies objects into it; after that setItems keeps it in
         * step with the server results.
         */
        private ArrayList<T> originalValues;

        private SuggestionAdapter<T>.SearchFilter searchFilter;

        private int textViewResId = 0;

        public SuggestionAdapter(Context context, @LayoutRes int viewId, @IdRes int textViewId) {
            this(context, viewId, textViewId, new ArrayList<T>());
        }

        public SuggestionAdapter(Context context, @LayoutRes int viewId, @IdRes int textViewId, @NonNull List<T> objects) {
            this.context = context;
            inflater = LayoutInflater.from(context);

            dropDownResId = resId = viewId;

            this.objects = objects;

            textViewResId = textViewId;
        }

        /**
         * Null or empty input clears the adapter. Otherwise both lists are refilled in server
         * order, which keeps positions in originalValues aligned with schoolIds.
         */
        public void setItems(Collection<? extends T> l) {
            if (l == null || l.isEmpty()) {
                clear();
                return;
            }

            synchronized (lock) {
                if (originalValues != null) {
                    originalValues.clear();
                    originalValues.addAll(l);
                }
                objects.clear();
                objects.addAll(l);
            }
            if (notifyOnChange)
                notifyDataSetChanged();
        }

        /**
         * Once a filter has run, only the full list is emptied; the rows on display remain until
         * the next filter result replaces objects.
         */
        public void clear() {
            synchronized (lock) {
                if (originalValues != null) {
                    originalValues.clear();
                } else {
                    objects.clear();
                }
            }
            if (notifyOnChange)
                notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return objects.size();
        }

        @Override
        public T getItem(int position) {
            return objects.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable across changes to the data.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return createViewFromResource(inflater, position, convertView, parent, resId);
        }

        private View createViewFromResource(LayoutInflater inflater, int position, View convertView, ViewGroup parent,
                                            int resource) {
            View view;
            TextView text;

            // A recycled row is reused as is and only its text is replaced.
            if (convertView == null) {
                view = inflater.inflate(resource, parent, false);
            } else {
                view = convertView;
            }

            try {
                // An id of 0 means the whole row layout is itself the TextView.
                if (textViewResId == 0) {
                    text = (TextView) view;
                } else {
                    text = (TextView) view.findViewById(textViewResId);
                }
            } catch (ClassCastException e) {
                Log.e("ArrayAdapter", "You must supply a resource ID for a TextView");
                throw new IllegalStateException("ArrayAdapter requires the resource ID to be a TextView", e);
            }

            T item = getItem(position);

            // CharSequence items are set directly so any text styling is kept; other items fall
            // back to toString.
            if (item instanceof CharSequence) {
                text.setText((CharSequence) item);
            } else {
                text.setText(item.toString());
            }

            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Falls back to the main inflater because dropDownInflater is null unless it has been
            // assigned.
            return createViewFromResource(dropDownInflater == null ? inflater : dropDownInflater, position, convertView, parent,
                    dropDownResId);
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            notifyOnChange = true;
        }

        public Filter getFilter() {

            // One filter instance is created lazily and reused for every query.
            if (searchFilter == null) {
                searchFilter = new SearchFilter();
            }
            return searchFilter;
        }

        private class SearchFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence figure) {
                FilterResults result = new FilterResults();
                // The first filter pass snapshots the current rows as the full list; later passes
                // work from that snapshot.
                if (originalValues == null) {
                    synchronized (lock) {
                        originalValues = new ArrayList<>(objects);
                    }
                }
                // An empty query returns a copy of every item.
                if (figure == null || figure.length() == 0) {
                    ArrayList<T> list;
                    synchronized (lock) {
                        list = new ArrayList<>(originalValues);
                    }
                    result.values = list;
                    result.count = list.size();
                } else {
                    // Matching ignores case. Example: query "north" keeps both "North Hill" and
                    // "Old North", the second through its word "north".
                    String searchFigure = figure.toString().toLowerCase();

                    ArrayList<T> values;
                    synchronized (lock) {
                        values = new ArrayList<>(originalValues);
                    }

                    final int count = values.size();
                    final ArrayList<T> newValues = new ArrayList<T>();

                    // Keep items whose text, or any space-separated word of it, starts with the prefix
                    for (int i = 0; i < count; i++) {
                        T value = values.get(i);
                        String valueText = value.toString().toLowerCase();
                        if (valueText.startsWith(searchFigure)) {
                            newValues.add(value);
                        } else {
                            // Words are split on single spaces only.
                            String[] words = valueText.split(" ");
                            final int wordCount = words.length;
                            for (int k = 0; k < wordCount; k++) {
                                if (words[k].startsWith(searchFigure)) {
                                    newValues.add(value);
                                    break;
                                }
                            }
                        }
                    }
                    result.values = newValues;
                    result.count = newValues.size();
                }
                return result;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The filtered list becomes the displayed rows; an empty result invalidates the
                // data set instead of just reporting a change.
                objects = (List<T>) results.values;
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        }

    }
}
