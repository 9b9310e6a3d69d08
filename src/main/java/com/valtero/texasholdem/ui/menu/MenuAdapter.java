/*
 * Supplies rows for the slide-out menu, inflating either a header layout or a normal layout
 * depending on the item's isHeader flag. A recycled row is reused only when its kind matches the
 * item's. getItem maps list positions that include the fragment's header view back to data
 * indexes, while getView indexes data directly.
 */
package com.valtero.texasholdem.ui.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valtero.texasholdem.R;

import java.util.ArrayList;

public class MenuAdapter extends ArrayAdapter<SlideoutMenuItem> {
    Context context; 
    int layoutResourceIdNormal;
    int layoutResourceIdHeader;
    
    ArrayList<SlideoutMenuItem> data = null;
    
    /**
     * Whether the list shows a header view above the entries. Only getItem uses it.
     */
    boolean isHeaderActive = false;
    
    public MenuAdapter(Context context, int layoutResourceIdNormal, int layoutResourceIdHeader, boolean isHeaderActive, ArrayList<SlideoutMenuItem> data) {
        super(context, layoutResourceIdNormal, data);
        this.layoutResourceIdNormal = layoutResourceIdNormal;
        this.layoutResourceIdHeader = layoutResourceIdHeader;
        this.isHeaderActive = isHeaderActive;
        this.context = context;
        this.data = data;
    }
    
    @Override
    public SlideoutMenuItem getItem(int position) {
    	// With the header active, position 0 (the header view) becomes -1 and returns null, and
    	// position 1 returns data index 0. Without the header, positions map straight to indexes.
    	if(isHeaderActive)
    		position--;
    	
    	if(position == -1)
    		return null;
    	else
    		return data.get(position);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        SlideoutMenuItemHolder holder = null;
        SlideoutMenuItem menuItem = data.get(position);
        
        // A recycled row whose holder kind differs from the item's is discarded and inflated
        // fresh, because header rows and normal rows use different layouts.
        if (row != null) {
        	SlideoutMenuItemHolder h = (SlideoutMenuItemHolder) row.getTag();
        	if(h.isHeader != menuItem.isHeader()) {
        		row = null;
        	}
        }
        
        if(row == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            holder = new SlideoutMenuItemHolder();
            
            if(menuItem.isHeader() ) {
            	row = inflater.inflate(layoutResourceIdHeader, parent, false);
            } else {
            	row = inflater.inflate(layoutResourceIdNormal, parent, false);
            }
            holder.txtTitle = (TextView) row.findViewById(R.id.txtTitle);
            holder.isHeader = menuItem.isHeader();
        } else {
            holder = (SlideoutMenuItemHolder) row.getTag();
        }
        
        holder.txtTitle.setText(menuItem.getTitle());
        
        // The tag stores the holder so later recycling can check the row kind and skip
        // findViewById.
        row.setTag(holder);
        
        return row;
    }
    
    /**
     * Caches a row's title view and whether the row was inflated from the header layout.
     */
    static class SlideoutMenuItemHolder
    {
        TextView txtTitle;
        boolean isHeader;
    }
}
