/*
 * Binds a list of Project objects to the built-in single-text row layout and puts each project's
 * name in place of the base adapter's default text.
 */
package technology.dubaileading.maccesskiosk.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import technology.dubaileading.maccesskiosk.model.Project;

/**
 * List rows of the project list: each shows the project's name.
 */
public class ProjectAdapter extends ArrayAdapter<Project> {

    public ProjectAdapter(Activity activity, List<Project> projects) {
        super(activity, android.R.layout.simple_list_item_1, projects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because simple_list_item_1 has a TextView as its root. super.getView also
        // takes care of reusing convertView.
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setText(getItem(position).name);
        return row;
    }
}
