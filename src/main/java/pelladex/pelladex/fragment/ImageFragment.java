/*
 * Shows the picture grid for the level held in this fragment's arguments, and on a tap passes
 * those same arguments on to the game screen. POSITION is written into the same bundle object that
 * then goes to getScreen, so the bundle passed on carries LEVEL and any other keys the caller set,
 * plus the tapped index. The back button hands null to switchFragment.
 */
package pelladex.pelladex.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import pelladex.pelladex.DataSet;
import pelladex.pelladex.R;
import pelladex.pelladex.adapter.DataAdapter;

/**
 * Picture picker for the chosen level. It writes the tapped POSITION into its own arguments and
 * hands that same bundle on to the game screen.
 */
public class ImageFragment extends BaseFragment {

    public static ImageFragment newInstance(Bundle bundle) {
        ImageFragment fragment = new ImageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.switchFragment(null);
            }
        });

        GridView grid = view.findViewById(R.id.grid);
        // LEVEL falls back to 1 when the arguments lack it. The adapter gets the whole image list
        // together with that level.
        grid.setAdapter(new DataAdapter(getContext(), DataSet.get(activity.getPref()).images,
                getArguments().getInt("LEVEL", 1)));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // This is written before the switch so that the bundle passed on already holds the
                // tapped grid index, for example 1 for the second picture.
                getArguments().putInt("POSITION", position);
                listener.switchFragment(getScreen(Screen.GAME, getArguments()));
            }
        });
    }
}
