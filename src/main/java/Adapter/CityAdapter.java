/*
 * Shows each BigCiudad's name in one ly_choose_city_item row, for both the closed view and the
 * drop-down, through getCustomView. A ViewHolder kept as the row's tag avoids repeating
 * findViewById when a row is recycled.
 */
package Adapter;

import Model.BigCiudad;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renridex.R;

import java.util.ArrayList;
import java.util.List;

public class CityAdapter extends ArrayAdapter<BigCiudad>{

	private Activity Acty;
	private List<BigCiudad> ListCitys;
	private LayoutInflater mLyInflater;
	
	public class ViewHolder {
		
		TextView 		lblCityName;
	}
	
	public CityAdapter (Activity _acty, int _rsId, List<BigCiudad> _citys) {
		
		super(_acty, _rsId,_citys);
		this.Acty = _acty;
		this.ListCitys = _citys;
		// The inflater is fetched once and reused for every new row.
		this.mLyInflater = (LayoutInflater) Acty.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
    public View getDropDownView(int pos, View cView, ViewGroup vGParent) {
    	
        return getCustomView(pos, cView, vGParent);
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
				
		return getCustomView(position, convertView, parent);
	}
	
	public View getCustomView (int pos, View cView, ViewGroup vParent) {
		
		ViewHolder vHolder;
		View mView = cView;
		
		if (mView == null) {
			
			// Inflating against the parent with attach set to false gives the row the parent's
			// layout params without adding it. The list adds the row itself.
			mView 							= mLyInflater.inflate(R.layout.ly_choose_city_item, vParent,false);
			vHolder 						= new ViewHolder();
			
			vHolder.lblCityName 			= (TextView) mView.findViewById(R.id.lblCityName);
			
			mView.setTag(vHolder);
		} else {
			
			vHolder = (ViewHolder) mView.getTag();
		}
		
		// pos must be a valid index into ListCitys, which is the same list the super class holds.
		BigCiudad cCity 				= ListCitys.get(pos);
		
		vHolder.lblCityName.setText(cCity.getNombre());
		
		
		
		
		return mView;
	}
	
	
	/**
	* This method set the data to the adapter
	*/
	public void setData(ArrayList<BigCiudad> _citys) {
		
		// The list is filled in place because ArrayAdapter keeps the original list. _citys is
		// copied first, as it may be that same list, which clear() empties.
		ArrayList<BigCiudad> citys = new ArrayList<BigCiudad>(_citys);
		ListCitys.clear();
		ListCitys.addAll(citys);
		
		notifyDataSetChanged();
	}
}
