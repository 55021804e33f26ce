/*
 * Shows a list of employees in an Android list view, one row per entry, filling each row's name,
 * designation and company ID from the Employee at the same position. Rows the list hands back for
 * reuse are refilled instead of being inflated again.
 */
package technology.dubaileading.maccesskiosk.utils;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import technology.dubaileading.maccesskiosk.R;
import technology.dubaileading.maccesskiosk.model.Employee;

public class EmployeeAdapter extends BaseAdapter {
    private final Activity activity;
    private final List<Employee> data;
    /**
     * Static, so each new adapter's constructor replaces the inflater that every instance uses.
     */
    private static LayoutInflater inflater = null;

    public EmployeeAdapter(Activity activity, List<Employee> data) {
        this.activity = activity;
        this.data = data;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The row count tracks the list passed in, so changes to that list appear once the view
        // refreshes.
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View view_row = view;
        // A reused row already holds the three text views, so only a missing row needs inflating.
        if (view == null)
            view_row = inflater.inflate(R.layout.emp_list_row, null);

        TextView name = view_row.findViewById(R.id.emp_name);
        TextView designation = view_row.findViewById(R.id.emp_designation);
        TextView uid = view_row.findViewById(R.id.emp_uid);

        name.setText(data.get(i).getName());
        designation.setText(data.get(i).getDesignation());
        uid.setText(data.get(i).getEmpcompid());

        return view_row;
    }
}
