/*
 * Base class for the app's screens. On attach it takes the host both as its OnClickListener and as
 * a MainActivity. getScreen maps a Screen value to a new fragment built with the given arguments,
 * which subclasses hand to listener.switchFragment to change screens.
 */
package pelladex.pelladex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import pelladex.pelladex.MainActivity;

public abstract class BaseFragment extends Fragment {

    protected MainActivity activity;
    public OnClickListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without OnClickListener fails at once with a RuntimeException. A host that
        // implements it is also cast to MainActivity.
        if (context instanceof OnClickListener) {
            listener = (OnClickListener) context;
            activity = (MainActivity) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnClickListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    protected Fragment getScreen(Screen screen, Bundle args) {
        BaseFragment fragment = null;
        switch (screen) {
            case MENU:
                fragment = MenuFragment.newInstance(args);
                break;
            case LEVEL:
                fragment = LevelFragment.newInstance(args);
                break;
            case IMAGE:
                fragment = ImageFragment.newInstance(args);
                break;
            case GAME:
                fragment = GameFragment.newInstance(args);
                break;
        }
        return fragment;
    }

    public interface OnClickListener {
        void switchFragment(final Fragment fragment);
    }

    public enum Screen {
        MENU, LEVEL, IMAGE, GAME
    }
}
