/*
 * Supplies the rows of the unsynced-logs list, one per Access entry. The title shows the
 * employee's name from the database with the id in brackets, and the detail shows "Entry @" or
 * "Exit @" followed by the time. A recycled row reuses the TextViews kept in its tag, so the
 * lookups by id run only when a row is first inflated.
 */
package technology.dubaileading.maccess2;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import technology.dubaileading.maccess2.model.Access;
import technology.dubaileading.maccess2.utils.DataBaseHelper;
import technology.dubaileading.maccesskiosk.R;

public class UnsynclogsAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private final Activity activity;
    private final List<Access> data;
    DataBaseHelper db;

    /**
     * Overwritten on every getView call and used only within that call.
     */
    ViewHolder viewHolder;

    public UnsynclogsAdapter(Activity activity, List<Access> data) {
        this.activity = activity;
        this.data = data;
        db = DataBaseHelper.getInstance(activity);
        inflater = (LayoutInflater) this.activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private static class ViewHolder {
        TextView detail;
        TextView title;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the Access entry.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }



    @Override
    public View getView(final int i, View cView, ViewGroup parent) {

        if (cView == null) {

            cView = inflater.inflate(R.layout.logs_row,
                    parent, false);
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) cView
                    .findViewById(R.id.attendancemode);
            viewHolder.detail = (TextView) cView
                    .findViewById(R.id.attendancedetail);
            cView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) cView.getTag();
        }

        // The name is looked up by empid on every bind. If it is null, the lookup is retried with
        // a leading "0", so "123" becomes "0123", and the title then shows the prefixed id, with
        // an empty name if that also fails.
        String emp_name = db.get_employee_compid(data.get(i).empid).getName();
        if(emp_name == null){
            // retry the lookup with a leading zero on the employee id
            if(data.get(i).empid != null){
                String addon = "0" + data.get(i).empid;
                emp_name = db.get_employee_compid(addon).getName();
                viewHolder.title.setText((emp_name == null ? "" : emp_name) +"( "+addon+" )");
            }

        }else{
            viewHolder.title.setText(emp_name +"( "+data.get(i).empid+" )");

        }

        // entry 1 is shown as an entry; any other value is shown as an exit.
        if(data.get(i).entry == 1){
            viewHolder.detail.setText("Entry @ ");
        }else{
            viewHolder.detail.setText("Exit @ ");
        }

        viewHolder.detail.append(data.get(i).time.toString());


        return cView;
    }
}
