package secure.t47.taskbell;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class CustomList extends ArrayAdapter<String>{
private final Activity context;
private final String[] web,frequency,priority;
private final int val;


public CustomList(Activity context,int val,
                      String[] web,  String[] frequency,  String[] priority) {
                super(context, R.layout.list_single, web);
                this.context = context;
                this.web = web;
                this.val = val;
                this.frequency = frequency;
                this.priority = priority;
        }
        @Override
        public View getView(int position, View view, ViewGroup parent) {
                LayoutInflater inflater = context.getLayoutInflater();
                View rowView = inflater.inflate(R.layout.list_single, null, true);
             TextView Title = (TextView) rowView.findViewById(R.id.title);
             TextView fre = (TextView) rowView.findViewById(R.id.rating);
             TextView prio = (TextView) rowView.findViewById(R.id.genre);
             String p1[] = {"Normal","Medium","High"};
             String f1[] = {"Once","weekly","Monthly"};
             int f,p;
             f = Integer.parseInt(frequency[position]);
             p = Integer.parseInt(priority[position]);
             if(val == 0) {
                 Title.setText("From: "+web[position]);
                 fre.setText("Frequency: "+f1[f-1]);
                 prio.setText("priority: "+p1[p-1]);
             }else if(val == 1){
                 Title.setText("To: "+web[position]);
                 fre.setText("Frequency: "+f1[f-1]);
                 prio.setText("Priority: "+p1[p-1]);
             }
        return rowView;
        }
}
