/*
 * Lists the about-menu titles, one clickable title per row. A click passes the row position,
 * stored in the view's tag, to changeView. That method either asks MainActivity to show a text
 * read from the database helper, or opens the app's store page. The helper is built once in the
 * constructor and reused for every click.
 */
package Adapter;

import Model.CustomText;

import Persistencia.RenridexDbHelper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.renridex.MainActivity;
import com.renridex.R;

public class AboutListAdapter extends BaseAdapter {

	private Context context;
	private String[] navMenuTitles;
	private MainActivity main;
    RenridexDbHelper db;
    private ListView mDrawerList;
    public AboutListAdapter(Context context, MainActivity a) {
        this.context = context;
        main = a;
        // The number and order of rows come from R.array.about. The case numbers in changeView
        // assume this same order, so reordering the array changes what each row opens.
        navMenuTitles = context.getResources().getStringArray(R.array.about);
        db = new RenridexDbHelper(context);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }
    

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Title and tag are set on every bind, so a recycled convertView shows this row.
		if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.drawer_about_item, null);
		}
            CustomText tituloAbout = (CustomText) convertView.findViewById(R.id.tituloAbout);
            tituloAbout.setText(navMenuTitles[position]);
            // The listener reads the position back from the clicked view's tag instead of
            // capturing it. This keeps the position correct when a recycled row is rebound to
            // another position.
            tituloAbout.setTag(position);
            tituloAbout.setOnClickListener( new View.OnClickListener() {
            					@Override
            					public void onClick(View arg0) {
            					    changeView( Integer.parseInt(  arg0.getTag().toString()  ));
                                }
            				});
		return convertView;
	}
	
	/**
	 * Positions outside 0 to 6 match no case and do nothing. Case 5 is the only one that does not
	 * read from the database helper.
	 */
	public void changeView(int position){
        switch (position){

            case 0:
                main.displayInfo(1,db.getAbout().toString());
                break;

            case 1:
            main.displayInfo(1,db.getHowWorks().toString());
            break;

            case 2:
                main.displayInfo(1,db.getFAQ().toString());
                break;

            case 3:
                main.displayInfo(1,db.getRs().toString());
                break;

            case 4:
                main.displayInfo(1, db.getTERMS().toString());
                break;
            case 5:
                // Open the store app; fall back to the web page if no store is installed
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.renridex")));
                } catch (ActivityNotFoundException anfe) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.renridex")));
                }

                break;

            case 6:
                main.displayInfo(1,db.getContact().toString());
                break;




        }
	}


	@Override
	public int getCount() {
		return navMenuTitles.length;
	}

	@Override
	public Object getItem(int arg0) {
		return navMenuTitles[arg0];
	}

}
