/*
 * Shows a list of image cells. Each row loads its picture through Glide with full disk caching.
 * When a best solve time is stored for the current level and that image, the row also shows that
 * time as mm:ss. Records come from the app's private SharedPreferences file named after the
 * package. Inflated rows are reused through a ViewHolder kept in each row's tag.
 */
package pelladex.pelladex.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import pelladex.pelladex.DataSet;
import pelladex.pelladex.R;
import pelladex.pelladex.view.SquaredImageView;

public class DataAdapter extends ArrayAdapter<DataSet.Image> {

    private ArrayList<DataSet.Image> images;
    /**
     * Field initialisers run after the ArrayAdapter constructor has stored the context, so
     * getContext() already works here.
     */
    private SharedPreferences pref = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
    private int level;

    public DataAdapter(Context context, ArrayList<DataSet.Image> images, int level) {
        // The resource id is not used by getView below, which inflates item_image itself.
        super(context, -1, images);
        this.images = images;
        this.level = level;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_image, parent, false);
            holder.image = convertView.findViewById(R.id.image);
            holder.info = convertView.findViewById(R.id.info);
            holder.time = convertView.findViewById(R.id.time);
            convertView.setTag(holder);
        }

        // Hide the info first, so a recycled row never keeps the time of the image it showed
        // before.
        holder.info.setVisibility(View.GONE);
        // The key is the level number followed by the image id. A value of 0 means no record has
        // been stored.
        int bestTime = pref.getInt(level + images.get(position).id, 0);
        if(bestTime != 0) {
            // Seconds become milliseconds and are formatted in UTC so no zone offset is added. For
            // example, 75 becomes 75000 ms and shows as "01:15".
            Date time = new Date(bestTime*1000);
            SimpleDateFormat sdf = new SimpleDateFormat("mm:ss", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            holder.info.setVisibility(View.VISIBLE);
            holder.time.setText(sdf.format(time));
        }
        Glide.with(getContext())
                .load(images.get(position).url())
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.image);

        return convertView;
    }

    private static class ViewHolder {

        SquaredImageView image;
        LinearLayout info;
        TextView time;
    }
}
