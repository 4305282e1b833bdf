/*
 * Binds the list given to the constructor to rows of the navigation drawer. getCount, getItem and
 * getItemId read straight from that list, and the position doubles as the id. getView reuses the
 * recycled row the ListView passes in and inflates a new one only when none is given.
 */
package Adapter;

import Model.CustomText;
import Model.NavDrawerItem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.renridex.R;

import java.util.ArrayList;

/**
 * Shows the navigation drawer rows: icon, title and, for items flagged so, a separator. Rows set
 * no click listener, so taps reach the ListView's OnItemClickListener.
 */
public class NavDrawerListAdapter extends BaseAdapter 
{
    private Context context;
    private ArrayList<NavDrawerItem> navDrawerItems;

    public NavDrawerListAdapter(Context _context, 
            ArrayList<NavDrawerItem> _navDrawerItems)
    {
        context = _context;
        navDrawerItems = _navDrawerItems;
    }

    @Override
    public int getCount() 
    {
        return navDrawerItems.size();
    }

    @Override
    public Object getItem(int pos)
    {
        return navDrawerItems.get(pos);
    }

    @Override
    public long getItemId(int pos) 
    {
        return pos;
    }

    @Override
    public View getView(int pos, View cView, ViewGroup vGParent)
    {
        // Inflating only when no recycled row arrives keeps scrolling cheap. A reused row still
        // has icon, title and separator set below, so nothing from its previous item stays on
        // screen.
        if (cView==null)
        {
            LayoutInflater mInflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            cView = mInflater.inflate(R.layout.drawer_list_item, null);
        }

        NavDrawerItem cNavDrawerItem = navDrawerItems.get(pos);
        ((ImageView) cView.findViewById(R.id.icon)).setImageResource(cNavDrawerItem.getIcon());
        ((CustomText) cView.findViewById(R.id.title)).setText(cNavDrawerItem.getTitle());
        // GONE rather than INVISIBLE frees the separator's space, so rows without one take less
        // height.
        cView.findViewById(R.id.separator).setVisibility(
                cNavDrawerItem.isVisibleSeparator() ? View.VISIBLE : View.GONE);

        return cView;
    }
}
