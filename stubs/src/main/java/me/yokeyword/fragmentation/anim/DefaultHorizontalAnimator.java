// Stand-in for Fragmentation's me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator (not served by any
// registry here): pages slide sideways, a started page in from the right, a popped page out to the right.
// A slot given an animation resource through a setter plays that resource instead.
package me.yokeyword.fragmentation.anim;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class DefaultHorizontalAnimator extends FragmentAnimator {

    @Override
    public Animation loadAnimation(Context context, boolean pop, boolean enter) {
        Animation animation = super.loadAnimation(context, pop, enter);
        if (animation == null) {
            float from = enter ? (pop ? -1f : 1f) : 0f;
            float to = enter ? 0f : (pop ? 1f : -1f);
            animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, from, Animation.RELATIVE_TO_PARENT, to,
                    Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
            animation.setDuration(context.getResources().getInteger(android.R.integer.config_shortAnimTime));
        }
        return animation;
    }
}
