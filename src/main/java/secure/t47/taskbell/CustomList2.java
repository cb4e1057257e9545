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
private final String[] web,email;

public CustomList2(Activity context,
                      String[] web,String[] email) {
                super(context, R.layout.list_single, web);
                this.context = context;
                this.web = web;
                this.email = email;
        }
        @Override
        public View getView(int position, View view, ViewGroup parent) {
                LayoutInflater inflater = context.getLayoutInflater();
                View rowView = inflater.inflate(R.layout.list_single, null, true);
             TextView Title = (TextView) rowView.findViewById(R.id.title);
             TextView fre = (TextView) rowView.findViewById(R.id.rating);
             TextView prio = (TextView) rowView.findViewById(R.id.genre);
             ImageView thum = (ImageView) rowView.findViewById(R.id.thumbnail);
             thum.setBackgroundResource(R.drawable.idcont);
             Title.setText(web[position]);
             prio.setText("");
             fre.setText(email[position]);      
        return rowView;
        }
}
