// Stand-in for Fragmentation's me.yokeyword.fragmentation.anim.FragmentAnimator (not served by any registry here):
// the animation resources a SupportFragment plays when it is started (enter/exit) and popped (popEnter/popExit).
package me.yokeyword.fragmentation.anim;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class FragmentAnimator {

    protected int enter;
    protected int exit;
    protected int popEnter;
    protected int popExit;

    public void setEnter(int enter) {
        this.enter = enter;
    }

    public void setExit(int exit) {
        this.exit = exit;
    }

    public void setPopEnter(int popEnter) {
        this.popEnter = popEnter;
    }

    public void setPopExit(int popExit) {
        this.popExit = popExit;
    }

    /**
     * The animation of a fragment coming in (enter) or going out, in a start or (pop) a pop; null for none.
     */
    public Animation loadAnimation(Context context, boolean pop, boolean enter) {
        int res = pop ? (enter ? popEnter : popExit) : (enter ? this.enter : exit);
        return res == 0 ? null : AnimationUtils.loadAnimation(context, res);
    }
}
