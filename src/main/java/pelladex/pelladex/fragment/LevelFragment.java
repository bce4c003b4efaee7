/*
 * Lets the player pick a difficulty. Each of six tiles writes a level number from 1 to 6 and its
 * label into this fragment's own arguments Bundle, then switches to the IMAGE screen with that
 * same Bundle. The back button hands null to switchFragment. On creation, all tiles and the back
 * button play the same bounce-in scale animation.
 */
package pelladex.pelladex.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.RelativeLayout;

import pelladex.pelladex.R;

public class LevelFragment extends BaseFragment {

    /**
     * The bundle must not be null, because the click handlers write into getArguments() directly.
     */
    public static LevelFragment newInstance(Bundle bundle) {
        LevelFragment fragment = new LevelFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_level, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes null instead of a fragment; what happens next is up to the host's
                // switchFragment.
                listener.switchFragment(null);
            }
        });

        RelativeLayout lv1 = view.findViewById(R.id.level1);
        lv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes into the existing argument Bundle rather than a copy, so the IMAGE screen
                // receives these keys along with whatever the arguments already held. LEVEL and
                // LEVEL_TEXT are the keys GameFragment reads in onCreate.
                getArguments().putInt("LEVEL", 1);
                getArguments().putString("LEVEL_TEXT", "Beginner");
                listener.switchFragment(getScreen(Screen.IMAGE, getArguments()));
            }
        });
        RelativeLayout lv2 = view.findViewById(R.id.level2);
        lv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getArguments().putInt("LEVEL", 2);
                getArguments().putString("LEVEL_TEXT", "Easy");
                listener.switchFragment(getScreen(Screen.IMAGE, getArguments()));
            }
        });
        RelativeLayout lv3 = view.findViewById(R.id.level3);
        lv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getArguments().putInt("LEVEL", 3);
                getArguments().putString("LEVEL_TEXT", "Medium");
                listener.switchFragment(getScreen(Screen.IMAGE, getArguments()));
            }
        });
        RelativeLayout lv4 = view.findViewById(R.id.level4);
        lv4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getArguments().putInt("LEVEL", 4);
                getArguments().putString("LEVEL_TEXT", "Hard");
                listener.switchFragment(getScreen(Screen.IMAGE, getArguments()));
            }
        });
        RelativeLayout lv5 = view.findViewById(R.id.level5);
        lv5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getArguments().putInt("LEVEL", 5);
                getArguments().putString("LEVEL_TEXT", "Hardest");
                listener.switchFragment(getScreen(Screen.IMAGE, getArguments()));
            }
        });
        RelativeLayout lv6 = view.findViewById(R.id.level6);
        lv6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Highest level. The tiles differ only in the number and label they store.
                getArguments().putInt("LEVEL", 6);
                getArguments().putString("LEVEL_TEXT", "Master");
                listener.switchFragment(getScreen(Screen.IMAGE, getArguments()));
            }
        });

        // The tiles and the back button all scale from 80% to full size together over 500 ms.
        animate(lv1, lv2, lv3, lv4, lv5, lv6, view.findViewById(R.id.btn_back));
    }

    private void animate(View... view) {
        AnimatorSet set = new AnimatorSet();
        // An empty AnimatorSet serves as the anchor, so every scale animator is added through with
        // and they all start at once; this is the same helper as in GameFragment.
        AnimatorSet.Builder builder = set.play(new AnimatorSet());
        for (View v : view) {
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(v, "scaleX", 0.8f, 1f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(v, "scaleY", 0.8f, 1f);

            builder.with(scaleX).with(scaleY);
        }
        set.setDuration(500);
        set.setInterpolator(new BounceInterpolator());
        set.start();
    }
}
