/*
 * Contact list adapter: each row shows the name from titles and the email from the parallel email
 * array at the same position, along with the contact icon and a blanked third text field.
 */
package secure.t47.taskbell;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class CustomList2 extends ArrayAdapter<String>{
private final Activity context;
private final String[] titles,email;

public CustomList2(Activity context,
                      String[] titles,String[] email) {
                super(context, R.layout.list_single, titles);
                this.context = context;
                this.titles = titles;
                this.email = email;
        }
        @Override
        public View getView(int position, View view, ViewGroup parent) {
                LayoutInflater inflater = context.getLayoutInflater();
                // A new row is inflated on each call, and the recycled view passed in is ignored.
                View rowView = inflater.inflate(R.layout.list_single, null, true);
             TextView titleView = (TextView) rowView.findViewById(R.id.title);
             TextView emailView = (TextView) rowView.findViewById(R.id.rating);
             TextView spareView = (TextView) rowView.findViewById(R.id.genre);
             ImageView thumbnail = (ImageView) rowView.findViewById(R.id.thumbnail);
             thumbnail.setBackgroundResource(R.drawable.idcont);
             titleView.setText(titles[position]);
             // The row layout is shared with the task lists, so the third text field is emptied
             // here.
             spareView.setText("");
             emailView.setText(email[position]);      
        return rowView;
        }
}
