/*
 * Task list adapter that adds a status line to the usual title, frequency and priority fields.
 * Rows are built fresh from list_single, the two status views are made visible, and the fields are
 * filled from parallel arrays by position. Frequency and priority are numeric strings starting at
 * 1, while status is a 0-based index into the stats labels.
 */
package secure.t47.taskbell;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class CustomList3 extends ArrayAdapter<String>{
private final Activity context;
private final String[] titles,frequency,priority;
private final int val,status[];


public CustomList3(Activity context,int val,
                      String[] titles,  String[] frequency,  String[] priority,
                      int status[]) {
                super(context, R.layout.list_single, titles);
                this.context = context;
                this.titles = titles;
                this.val = val;
                this.frequency = frequency;
                this.priority = priority;
                this.status = status;
        }
        @Override
        public View getView(int position, View view, ViewGroup parent) {
                LayoutInflater inflater = context.getLayoutInflater();
                View rowView = inflater.inflate(R.layout.list_single, null, true);
             TextView titleView = (TextView) rowView.findViewById(R.id.title);
             TextView frequencyView = (TextView) rowView.findViewById(R.id.rating);
             TextView priorityView = (TextView) rowView.findViewById(R.id.genre);
             TextView statusLabel = (TextView) rowView.findViewById(R.id.textView1);
             TextView statusView = (TextView) rowView.findViewById(R.id.status);
             // The status views are made visible for every row, including val 1 rows, where the
             // status text is never set.
             statusLabel.setVisibility(View.VISIBLE);
             statusView.setVisibility(View.VISIBLE);
	     String stats[] = {"Pending","Completed","For this Week","For this month"};
             String priorities[] = {"Normal","Medium","High"};
             String frequencies[] = {"Once","weekly","Monthly"};
             int f,p;
             // For example, a frequency of "3" gives f = 3, which selects frequencies[2],
             // "Monthly". Values outside 1 to 3 throw.
             f = Integer.parseInt(frequency[position]);
             p = Integer.parseInt(priority[position]);
             if(val == 0) {
                 // Status is filled only when val is 0. For example, status[position] = 2 shows
                 // "For this Week", and the index must be 0 to 3.
                 statusView.setText(stats[status[position]]);
                 titleView.setText("From: "+titles[position]);
                 frequencyView.setText("Frequency: "+frequencies[f-1]);
                 priorityView.setText("priority: "+priorities[p-1]);
             }else if(val == 1){
                 titleView.setText("To: "+titles[position]);
                 frequencyView.setText("Frequency: "+frequencies[f-1]);
                 priorityView.setText("Priority: "+priorities[p-1]);
             }
        return rowView;
        }
}
