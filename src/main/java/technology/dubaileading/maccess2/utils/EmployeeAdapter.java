/*
 * Turns a list of Employee objects into list rows for an Android AdapterView, showing each
 * employee's name, designation and getEmpcompid value. The view asks getCount for the row count
 * and calls getView for each visible row, reusing a recycled row when one is passed in.
 */
package technology.dubaileading.maccess2.utils;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import technology.dubaileading.maccess2.model.Employee;
import technology.dubaileading.maccesskiosk.R;

public class EmployeeAdapter extends BaseAdapter {

    private final Activity activity;
    private final List<Employee>data;
    private static LayoutInflater inflater=null;
    /**
     * The list is stored as given, not copied, and the row count and contents are read from it on
     * every call.
     */
    public EmployeeAdapter(Activity a, List<Employee>d){
        activity = a;
        data = d;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() {
        return data.size();
    }
    @Override
    public Object getItem(int position) {
        return position;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        // A new row is inflated only when no recycled view is passed in; otherwise the same three
        // TextViews are refilled with this position's data.
        if(convertView==null)
            vi = inflater.inflate(R.layout.emp_list_row, null);

        TextView title = (TextView)vi.findViewById(R.id.emp_name);
        TextView dsg = (TextView)vi.findViewById(R.id.emp_designation);
        TextView uid = (TextView)vi.findViewById(R.id.emp_uid);

        title.setText(data.get(position).getName());
        dsg.setText(data.get(position).getDesignation());
        uid.setText(data.get(position).getEmpcompid());

        return vi;
    }
}
