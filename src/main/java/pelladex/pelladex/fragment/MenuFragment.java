/*
 * Inflates the menu layout and wires its play button to switch to the level screen. This
 * fragment's own arguments bundle goes unchanged to getScreen, so whatever the caller put into it
 * travels on.
 */
package pelladex.pelladex.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pelladex.pelladex.R;

/**
 * First screen. Play hands its bundle on to the level screen.
 */
public class MenuFragment extends BaseFragment {

    public static MenuFragment newInstance(Bundle bundle) {
        MenuFragment fragment = new MenuFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_menu, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.btn_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bundle given to newInstance is passed on as it is, so keys set by the caller
                // reach the level screen.
                listener.switchFragment(getScreen(Screen.LEVEL, getArguments()));
            }
        });
    }
}
