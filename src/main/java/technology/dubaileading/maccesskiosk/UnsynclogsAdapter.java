/*
 * Adapter that shows each unsynchronised Access as the employee's name with the id, and a line
 * reading "Entry @" or "Exit @" followed by the time. Rows are reused through a ViewHolder stored
 * in each view's tag, and the name is looked up in the local database on every bind.
 */
package technology.dubaileading.maccesskiosk;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import technology.dubaileading.maccesskiosk.model.Access;
import technology.dubaileading.maccesskiosk.utils.DataBaseHelper;

public class UnsynclogsAdapter extends BaseAdapter {
    /**
     * Static, and replaced each time an adapter is constructed; every instance uses whichever
     * inflater was set last.
     */
    private static LayoutInflater inflater = null;
    private final Activity activity;
    private final List<Access> data;
    ViewHolder viewHolder;
    DataBaseHelper db;

    public UnsynclogsAdapter(Activity a, List<Access> dd) {
        activity = a;
        data = dd;
        db = DataBaseHelper.getInstance(a);
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position itself, not the Access at that position.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final View vi;
        // A new row is inflated only when no recycled view is offered; recycled rows get their
        // holder back from the tag.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.logs_row, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.title = vi.findViewById(R.id.attendancemode);
            viewHolder.detail = vi.findViewById(R.id.attendancedetail);
            vi.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            vi = convertView;
        }

        String empname = db.get_employee_compid(data.get(position).empid).getName();
        if (empname == null) {
            if (data.get(position).empid != null) {
                // retry the lookup with a leading zero on the id
                String id = "0" + data.get(position).empid;
                empname = db.get_employee_compid(id).getName();
                viewHolder.title.setText(empname + "( " + id + " )");
            }
        } else viewHolder.title.setText(empname + "( " + data.get(position).empid + " )");
        // entry equal to 1 means entry; every other value is shown as exit.
        if (data.get(position).entry == 1) viewHolder.detail.setText("Entry @ ");
        else viewHolder.detail.setText("Exit @ ");
        viewHolder.detail.append(data.get(position).time.toString());

        return vi;
    }

    private static class ViewHolder {
        TextView title;
        TextView detail;
    }
}
