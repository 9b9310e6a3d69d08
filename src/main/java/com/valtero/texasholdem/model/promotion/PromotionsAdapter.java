/*
 * Supplies a list widget with one row per Promotion, showing the promotion's name and its big
 * low-resolution image. A row is inflated from a layout only when no recycled view is passed in.
 * Images are fetched through the Universal Image Loader instance given to the constructor, using
 * display options built once there.
 */
package com.valtero.texasholdem.model.promotion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtero.texasholdem.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class PromotionsAdapter extends BaseAdapter{
	private Context mContext;
	private ArrayList<Promotion> mPromotions;
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;

	public PromotionsAdapter(Context c, ImageLoader manager, ArrayList<Promotion> promotions){
		mContext = c;
		mPromotions = promotions;
		mImageLoader = manager;
		mInflater = LayoutInflater.from(mContext);
		// The display options cache decoded bitmaps in memory and scale each image to exactly the
		// target view size, stretching it if needed.
		mOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.build();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the widget gets zero rows.
		return mPromotions == null ? 0 : mPromotions.size();
	}

	@Override
	public Promotion getItem(int position) {
		return mPromotions == null ? null : mPromotions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if(view == null){
			view = mInflater.inflate(R.layout.promotion_adapter_item, parent, false);
		}

		ViewHolder holder =  createViewHolder(view);
		Promotion promo = getItem(position);
		
		holder.mTitle.setText(promo.getPromoName());

		// The ImageView tag holds the URL last requested for that view, so a recycled row that
		// already shows this URL skips another load. For example, a row tagged with URL A that is
		// reused for a promotion with URL B is retagged B and reloaded.
		if(holder.mImage.getTag() == null || !holder.mImage.getTag().equals(promo.getImages().getBigLowResImage().getUrl())){
			holder.mImage.setTag(promo.getImages().getBigLowResImage().getUrl());
			mImageLoader.displayImage(promo.getImages().getBigLowResImage().getUrl(), holder.mImage, mOptions);
		}

		return view;
	}

	private ViewHolder createViewHolder(View v){
		ViewHolder holder;
		// Reuses a holder stored as the view's tag; otherwise it looks up the title and image
		// views by id.
		if(v.getTag() != null){
			holder = (ViewHolder) v.getTag();
		}else{
			holder = new ViewHolder();
			holder.mTitle = (TextView)v.findViewById(R.id.promotion_name); 
			holder.mImage = (ImageView)v.findViewById(R.id.promotion_image);
		}
		return holder;
	}

	private class ViewHolder{
		TextView mTitle;
		ImageView mImage;
	}	
}
