package selnofen.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows each college's name in a row. Its filter keeps the colleges whose name contains the typed
 * text, ignoring case; an empty text keeps them all.
 */
public class collegeAdapter extends BaseAdapter implements Filterable {
    private final Context context;
    private final ArrayList<college> colleges;
    private ArrayList<college> shown;
    private Filter filter;

    public collegeAdapter(Context context, ArrayList<college> colleges) {
        this.context = context;
        this.colleges = colleges;
        this.shown = colleges;
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public college getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(shown.get(position).getName());
        return convertView;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    String text = constraint == null ? "" : constraint.toString().toLowerCase();
                    ArrayList<college> found = new ArrayList<>();
                    for (college c : colleges) {
                        if (c.getName().toLowerCase().contains(text)) {
                            found.add(c);
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = found;
                    results.count = found.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    shown = (ArrayList<college>) results.values;
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }
}
