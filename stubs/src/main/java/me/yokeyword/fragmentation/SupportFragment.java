// Stand-in for Fragmentation's me.yokeyword.fragmentation.SupportFragment (not served by any registry here):
// a support Fragment that starts and pops other fragments on its FragmentManager's back stack (the new one
// added over this one, which is hidden), hosts root fragments in its own child FragmentManager, and tells
// subclasses when it is first shown (onLazyInitView) and when its enter animation has ended.
package me.yokeyword.fragmentation;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.animation.Animation;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class SupportFragment extends Fragment {

    protected SupportActivity _mActivity;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Runnable> pendingActions = new ArrayList<Runnable>();
    private FragmentAnimator fragmentAnimator;
    private Bundle savedInstanceState;
    private boolean lazyInitDone;
    private boolean enterAnimating;
    private boolean enterAnimationEnded;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        _mActivity = (SupportActivity) context;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
        if (!isHidden()) {
            initLazyView();
        }
        // Runs after the transaction that added this fragment has asked it for its animations.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!enterAnimating) {
                    dispatchEnterAnimationEnd();
                }
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            initLazyView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        while (!pendingActions.isEmpty()) {
            pendingActions.remove(0).run();
        }
    }

    private void initLazyView() {
        if (!lazyInitDone) {
            lazyInitDone = true;
            onLazyInitView(savedInstanceState);
        }
    }

    private void dispatchEnterAnimationEnd() {
        if (!enterAnimationEnded && isAdded()) {
            enterAnimationEnded = true;
            onEnterAnimationEnd(savedInstanceState);
        }
    }

    /**
     * Called once, when this fragment is first shown (not hidden).
     */
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
    }

    /**
     * Called once, after this fragment's enter animation has ended (at once when it has none).
     */
    protected void onEnterAnimationEnd(Bundle savedInstanceState) {
    }

    /**
     * The animations of this fragment; by default those of its activity.
     */
    protected FragmentAnimator onCreateFragmentAnimator() {
        return _mActivity.onCreateFragmentAnimator();
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if (transit != FragmentTransaction.TRANSIT_FRAGMENT_OPEN && transit != FragmentTransaction.TRANSIT_FRAGMENT_CLOSE) {
            return super.onCreateAnimation(transit, enter, nextAnim);
        }
        if (fragmentAnimator == null) {
            fragmentAnimator = onCreateFragmentAnimator();
        }
        Animation animation = fragmentAnimator.loadAnimation(getContext(), transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE, enter);
        if (animation != null && enter && transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN && !enterAnimationEnded) {
            enterAnimating = true;
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    dispatchEnterAnimationEnd();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        return animation;
    }

    /**
     * Back pressed while this fragment is on top: true if it handled it, false to let the activity go back.
     */
    public boolean onBackPressedSupport() {
        return false;
    }

    /**
     * Runs the action on the main thread, once the fragment may commit transactions (waits for onResume
     * while its state is saved).
     */
    public void enqueueAction(final Runnable action) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isStateSaved()) {
                    pendingActions.add(action);
                } else {
                    action.run();
                }
            }
        });
    }

    /**
     * Shows the fragment over this one, in the same container; Back or pop() returns to this one.
     */
    public void start(SupportFragment to) {
        String tag = to.getClass().getName();
        getFragmentManager().beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .add(getId(), to, tag)
                .hide(this)
                .addToBackStack(tag)
                .commit();
    }

    /**
     * Closes the top fragment of this fragment's stack.
     */
    public void pop() {
        getFragmentManager().popBackStack();
    }

    /**
     * The fragment this one was started over.
     */
    public SupportFragment getPreFragment() {
        List<Fragment> fragments = getFragmentManager().getFragments();
        for (int i = fragments.indexOf(this) - 1; i >= 0; i--) {
            if (fragments.get(i) instanceof SupportFragment) {
                return (SupportFragment) fragments.get(i);
            }
        }
        return null;
    }

    public void loadRootFragment(int containerId, SupportFragment toFragment) {
        loadRootFragment(getChildFragmentManager(), containerId, toFragment);
    }

    public void loadMultipleRootFragment(int containerId, int showPosition, SupportFragment... toFragments) {
        loadMultipleRootFragment(getChildFragmentManager(), containerId, showPosition, toFragments);
    }

    public void showHideFragment(SupportFragment showFragment, SupportFragment hideFragment) {
        showHideFragment(getChildFragmentManager(), showFragment, hideFragment);
    }

    public <T extends SupportFragment> T findChildFragment(Class<T> fragmentClass) {
        return findFragment(getChildFragmentManager(), fragmentClass);
    }

    // The transactions shared with SupportActivity. Fragments are tagged with their class name.

    static void loadRootFragment(FragmentManager manager, int containerId, SupportFragment toFragment) {
        String tag = toFragment.getClass().getName();
        manager.beginTransaction()
                .add(containerId, toFragment, tag)
                .addToBackStack(tag)
                .commit();
    }

    static void loadMultipleRootFragment(FragmentManager manager, int containerId, int showPosition, SupportFragment... toFragments) {
        FragmentTransaction transaction = manager.beginTransaction();
        for (int i = 0; i < toFragments.length; i++) {
            transaction.add(containerId, toFragments[i], toFragments[i].getClass().getName());
            if (i != showPosition) {
                transaction.hide(toFragments[i]);
            }
        }
        transaction.commit();
    }

    static void showHideFragment(FragmentManager manager, SupportFragment showFragment, SupportFragment hideFragment) {
        manager.beginTransaction()
                .show(showFragment)
                .hide(hideFragment)
                .commit();
    }

    @SuppressWarnings("unchecked")
    static <T extends SupportFragment> T findFragment(FragmentManager manager, Class<T> fragmentClass) {
        return (T) manager.findFragmentByTag(fragmentClass.getName());
    }
}
