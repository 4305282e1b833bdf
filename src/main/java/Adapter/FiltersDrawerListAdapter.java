/*
 * Renders the filter entries of a drawer as rows that show an icon, a title and an optional
 * separator, all styled from each entry's selected and separator flags. The adapter keeps the
 * caller's list and changes those flags in place through setData. It then asks the list to redraw,
 * so getView repaints every visible row from the new flags.
 */
package Adapter;

import Model.FilterDrawerItem;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renridex.R;

import java.util.ArrayList;

public class FiltersDrawerListAdapter extends BaseAdapter 
{
    private Context context;
    /**
     * Held by reference, so the flags setData writes into its items are also seen by the caller's
     * list.
     */
    private ArrayList<FilterDrawerItem> filterDrawerItems;
    
    public FiltersDrawerListAdapter(Context _context, 
            ArrayList<FilterDrawerItem> _filterDrawerItems)
    {
        context = _context;
        filterDrawerItems = _filterDrawerItems;
    }

    @Override
    public int getCount() 
    {
        return filterDrawerItems.size();
    }

    @Override
    public Object getItem(int pos)
    {
        return pos;
    }

    @Override
    public long getItemId(int pos) 
    {
        return pos;
    }

    @Override
    public View getView(int pos, View cView, ViewGroup vGParent)
    {
        // A new row is inflated only when the list offers no recycled one. A recycled row keeps
        // its old styling, so both branches below must set every property they touch.
        if (cView==null)
        {
            LayoutInflater mInflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            cView = mInflater.inflate(R.layout.drawer_filters_item, null);
        }

        LinearLayout lyFilterInfo = (LinearLayout) cView.
                findViewById(R.id.lyFilterInfo);
        ImageView imgVFilterIcon = (ImageView) cView.
                findViewById(R.id.imgVFilterIcon);
        TextView lblFilterName = (TextView) cView.findViewById(R.id.lblFilterName);
        LinearLayout lySeparator = (LinearLayout) cView.findViewById(R.id.lySeparator);

        FilterDrawerItem cFilterDrawerItem = filterDrawerItems.get(pos);
        // The selected entry uses the highlight background and the selected icon. Its title is
        // wrapped in a bold tag so Html.fromHtml renders it bold, which means any markup inside
        // the title is also interpreted.
        if (cFilterDrawerItem.isSelected())
        {
            lyFilterInfo.setBackgroundColor(Color.parseColor("#D9802D"));
            imgVFilterIcon.setImageResource(cFilterDrawerItem.getIcon_selected());
            lblFilterName.setText(Html.
                    fromHtml("<b>" + cFilterDrawerItem.getTitle() + "</b>"));
            lblFilterName.setTextColor(Color.parseColor("#FFFFFF"));
        }
        else
        {
            lyFilterInfo.setBackgroundColor(Color.parseColor("#FFFFFF"));
            imgVFilterIcon.setImageResource(cFilterDrawerItem.getIcon_normal());
            lblFilterName.setText(cFilterDrawerItem.getTitle());
            lblFilterName.setTextColor(Color.parseColor("#D60000"));
        }

        // GONE hides the separator and also removes the space it takes, so the row's height
        // changes with the flag.
        if (cFilterDrawerItem.isVisibleSeparator())
        {
            lySeparator.setVisibility(View.VISIBLE);
        }
        else
        {
            lySeparator.setVisibility(View.GONE);
        }

        return cView;
    }

    /**
     * Marks the entry at pos as selected with its separator hidden, and every other entry as
     * unselected with its separator shown. For example, pos 2 in four items selects item 2 and
     * gives items 0, 1 and 3 separators. A position outside the list leaves every entry
     * unselected. notifyDataSetChanged is required because the flags change without the list
     * knowing.
     */
    public void setData(int pos)
    {
        for (int i = 0; i < filterDrawerItems.size(); i++)
        {
            if (i == pos)
            {
                filterDrawerItems.get(i).setSelected(true);
                filterDrawerItems.get(i).setVisibleSeparator(false);
            }
            else
            {
                filterDrawerItems.get(i).setSelected(false);
                filterDrawerItems.get(i).setVisibleSeparator(true);
            }
        }
        notifyDataSetChanged();
    }
}
