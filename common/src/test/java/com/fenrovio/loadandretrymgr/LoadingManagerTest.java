/*
 * Robolectric tests for LoadingManager. The LoadingLayout must take the target's index in its
 * parent, hold exactly four children and show one at a time through each show method. A replaced
 * empty layout must keep the empty state. setUp sets the static layout ids before each test,
 * because create reads them when it runs.
 */
package com.fenrovio.loadandretrymgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadingManagerTest {

    private FrameLayout parent;
    private TextView target;
    private View retryViewGiven;

    @Before
    public void setUp() {
        // Framework layouts stand in for the app's loading, retry and empty layouts.
        LoadingManager.loadingLayoutId = android.R.layout.simple_list_item_1;
        LoadingManager.retryLayoutId = android.R.layout.simple_list_item_2;
        LoadingManager.emptyLayoutId = android.R.layout.simple_list_item_checked;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        parent = new FrameLayout(activity);
        // This first sibling puts the target at index 1, so the test can tell that the layout took
        // the same index rather than being appended.
        parent.addView(new View(activity));
        target = new TextView(activity);
        parent.addView(target);
        activity.setContentView(parent);
    }

    private LoadingManager create() {
        return LoadingManager.create(target, new OnRetryListener() {
            @Override
            public void onRetry(View retryView) {
                retryViewGiven = retryView;
            }
        });
    }

    private void assertOnlyVisible(LoadingManager manager, View shown) {
        LoadingLayout layout = manager.statusViews;
        // Four children needs every layout id non-zero; a zero id inflates no view.
        assertEquals(4, layout.getChildCount());
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            assertEquals(child == shown ? View.VISIBLE : View.GONE, child.getVisibility());
        }
    }

    @Test
    public void showsExactlyOneOfItsFourViews() {
        LoadingManager manager = create();
        LoadingLayout layout = manager.statusViews;

        // The layout takes the target's place and starts on the content.
        assertSame(layout, parent.getChildAt(1));
        assertSame(layout, target.getParent());
        assertOnlyVisible(manager, target);
        // The listener runs inside create, so the retry view is already captured when create
        // returns.
        assertNotNull(retryViewGiven);
        assertSame(layout.getRetryView(), retryViewGiven);

        manager.showLoading();
        assertOnlyVisible(manager, layout.loadingView);
        manager.showRetry();
        assertOnlyVisible(manager, retryViewGiven);
        manager.showEmpty();
        assertOnlyVisible(manager, layout.emptyView);
        manager.showContent();
        assertOnlyVisible(manager, target);
    }

    @Test
    public void replacedEmptyLayoutKeepsTheEmptyState() {
        LoadingManager manager = create();
        View oldEmpty = manager.statusViews.emptyView;
        manager.showEmpty();

        manager.statusViews.setEmptyLayout(android.R.layout.simple_list_item_single_choice);

        View newEmpty = manager.statusViews.emptyView;
        // -1 shows the old view was removed. The count of four in assertOnlyVisible shows the new
        // one took its place, visible because the empty state was showing.
        assertEquals(-1, manager.statusViews.indexOfChild(oldEmpty));
        assertOnlyVisible(manager, newEmpty);
        manager.showContent();
        assertOnlyVisible(manager, target);
    }
}
