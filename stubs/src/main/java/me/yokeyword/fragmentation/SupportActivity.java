// Stand-in for Fragmentation's me.yokeyword.fragmentation.SupportActivity (not served by any registry here):
// an AppCompatActivity whose root SupportFragments sit on its support FragmentManager's back stack. Back asks
// the visible top SupportFragment first (onBackPressedSupport), then pops the stack, or finishes at its root.
package me.yokeyword.fragmentation;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import java.util.List;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class SupportActivity extends AppCompatActivity {

    /**
     * The animations of this activity's fragments, unless a fragment gives its own.
     */
    protected FragmentAnimator onCreateFragmentAnimator() {
        return new FragmentAnimator();
    }

    @Override
    public void onBackPressed() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof SupportFragment && !fragment.isHidden()) {
                if (((SupportFragment) fragment).onBackPressedSupport()) {
                    return;
                }
                break;
            }
        }
        onBackPressedSupport();
    }

    public void onBackPressedSupport() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            pop();
        } else {
            finish();
        }
    }

    public void pop() {
        getSupportFragmentManager().popBackStack();
    }

    public void loadRootFragment(int containerId, SupportFragment toFragment) {
        SupportFragment.loadRootFragment(getSupportFragmentManager(), containerId, toFragment);
    }

    public void loadMultipleRootFragment(int containerId, int showPosition, SupportFragment... toFragments) {
        SupportFragment.loadMultipleRootFragment(getSupportFragmentManager(), containerId, showPosition, toFragments);
    }

    public void showHideFragment(SupportFragment showFragment, SupportFragment hideFragment) {
        SupportFragment.showHideFragment(getSupportFragmentManager(), showFragment, hideFragment);
    }

    public <T extends SupportFragment> T findFragment(Class<T> fragmentClass) {
        return SupportFragment.findFragment(getSupportFragmentManager(), fragmentClass);
    }
}
