/*
 * Binds a list of radio stations to rows showing each station's title and formatted creation time.
 * getCount and getItem read the list handed to the constructor directly. getView reuses recycled
 * rows through an ItemsHolder kept in each row's tag.
 */
package com.alrinia.musicplayerproject.radiostations_screen;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrinia.musicplayerproject.R;
import com.alrinia.musicplayerproject.database_tables.RadioStationsTable.RadioStationHolder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Класс на основе ArrayAdapter для вывода радиостанций из БД
 */
public class RadioStationsAdapter extends ArrayAdapter<RadioStationHolder> {

    private Context context;
    private int mLayoutResourceId;
    private List<RadioStationHolder> data = null;

    public RadioStationsAdapter(Context context, int resource, List<RadioStationHolder> objects) {
        super(context, resource, objects);

        this.context = context;
        this.mLayoutResourceId = resource;
        this.data = objects;

    }

    @Override
    public int getCount() {
        return data.size();//или так: объект arraylist+size
    }

    @Override
    public RadioStationHolder getItem(int position) {
        return data.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ItemsHolder holder;
        View row = convertView;

        RadioStationHolder dataHolder = data.get(position);//радиостанция для отрисовки

        if (convertView == null) {

            holder = new ItemsHolder();
            // The context must be an Activity, since its layout inflater is taken through this
            // cast.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            // attachToRoot false lets the ListView attach the row itself, while parent still
            // supplies the layout params.
            row = inflater.inflate(R.layout.item_radiostation, parent, false);

            holder.mIcon = (ImageView) row.findViewById(R.id.item_icon);
            holder.mName = (TextView) row.findViewById(R.id.item_title);
            holder.mDateCreated = (TextView) row.findViewById(R.id.item_date_created);
            row.setTag(holder);
        } else {
            // A recycled row already carries its holder, so no view lookups repeat while
            // scrolling.
            holder = (ItemsHolder) convertView.getTag();
        }
        //ПОДТЯНУТ ДАННЫМ НА ЭКРАН
        holder.mName.setText(dataHolder.title);

        // dateCreated is in epoch milliseconds. The pattern prints day, month and year separated
        // by spaces, then hours, minutes and seconds in 24-hour form, in the device's default time
        // zone.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MM yyyy HH:mm:ss");
        String dateString = sdf.format(new Date(dataHolder.dateCreated));

        holder.mDateCreated.setText(dateString);

        return row;
    }

    static class ItemsHolder {
        TextView mName;
        ImageButton mSelectedButton;
        View iconWrapper;
        TextView mDateCreated;
        ImageView mIcon;
    }
}
