/*
 * Builds the cells of an image grid from a list of MotorboatImage entries, each cell showing a
 * thumbnail, a score badge and a background chosen from the entry's high score and lock state.
 * getView inflates a new row or reuses a recycled one, and finds its child views through a
 * ViewHolder kept as the row's tag. It then starts an ImageGetter task that decodes the thumbnail
 * off the main thread. Each task is stored as the image view's tag, so a later getView on the same
 * recycled row can cancel it.
 */
package com.valtenix.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvolia.lite.R;
import com.valtenix.dto.MotorboatImage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ImageGridAdapter extends ArrayAdapter<MotorboatImage> 
{
	private Activity mActivity;
	private ArrayList<MotorboatImage> motorboatImageList = new ArrayList<MotorboatImage>();
	/**
	 * Holds only the holder of the row most recently bound; getView reassigns it on each call
	 * before using it.
	 */
	private ViewHolder viewHolder = null;
	private int layoutResource;
	private LayoutInflater inflater;
	private Typeface custom_font;
	
	
	/**
	 * resource is the cell layout inflated for new rows; objects is stored by reference and read
	 * by position in getView.
	 */
	public ImageGridAdapter(Activity activity, int resource, ArrayList<MotorboatImage> objects) 
	{
		super(activity, resource, objects);
		this.mActivity = activity;
		this.motorboatImageList = objects;
		this.layoutResource = resource;
		this.inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Loaded once here and applied to the text views of each new holder.
		custom_font = Typeface.createFromAsset(activity.getAssets(), "fonts/Animated.ttf");
		
	}
	
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View row = convertView;
		MotorboatImage motorboatImage = motorboatImageList.get(position);
		
		
		if (row == null) 
		{
			row = inflater.inflate(layoutResource, null);
			
			viewHolder = new ViewHolder(row);
			
			row.setTag(viewHolder);
		} 
		else 
		{
			viewHolder = (ViewHolder) row.getTag();
			
			// Cancel the image load still pending for the recycled row, whatever it shows next
			ImageGetter downloadImageTask = (ImageGetter) viewHolder.iv_image.getTag();
			if(downloadImageTask != null)
			{
				downloadImageTask.cancel(true);
			}
			
		}
		
		// Entries whose id is "dummy", in any letter case, are placeholders: an unlocked one
		// becomes the full-version tile, and a locked one keeps its grid slot but is hidden.
		if(motorboatImage.getImageId().equalsIgnoreCase("dummy"))
		{
			if(motorboatImage.getIsUnlocked())
			{
				row.setVisibility(View.VISIBLE);
				row.setBackgroundResource(R.drawable.buy_full_version);
				
				viewHolder.tv_score.setVisibility(View.INVISIBLE);
				viewHolder.tv_loadingTag.setVisibility(View.INVISIBLE);
				// a recycled row's picture must not cover the tile
				viewHolder.iv_image.setVisibility(View.INVISIBLE);
			}
			else
			{
				row.setVisibility(View.INVISIBLE);
			}
			
		}
		else
		{
			// Visibility is reset because a recycled row may have been hidden, or had its texts
			// hidden, by the dummy branch.
			row.setVisibility(View.VISIBLE);
			viewHolder.tv_score.setVisibility(View.VISIBLE);
			viewHolder.tv_loadingTag.setVisibility(View.VISIBLE);
			
			if(motorboatImage.getIsUnlocked())
			{
				
				// The high score must parse as an integer or parseInt throws. Below 25 gives
				// rating_0, 25 to 39 rating_1, 40 to 59 rating_2 and 60 or more rating_3; for
				// example "47" fails the first test and passes the second, so rating_2.
				if(Integer.parseInt(motorboatImage.getImageHighScore()) >= 25 && Integer.parseInt(motorboatImage.getImageHighScore()) < 40)
				{
					row.setBackgroundResource(R.drawable.rating_1);
				}
				else if(Integer.parseInt(motorboatImage.getImageHighScore()) >= 40 && Integer.parseInt(motorboatImage.getImageHighScore()) < 60)
				{
					row.setBackgroundResource(R.drawable.rating_2);
				}
				else if(Integer.parseInt(motorboatImage.getImageHighScore()) >= 60)
				{
					row.setBackgroundResource(R.drawable.rating_3);
				}
				else
				{
					row.setBackgroundResource(R.drawable.rating_0);
				}
				
				ImageGetter downloadImageTask = new ImageGetter(viewHolder.iv_image, motorboatImage.getImageType());
				// The second argument tells ImageGetter whether a game image gets its real
				// thumbnail or the placeholder.
				downloadImageTask.execute(motorboatImage.getImageThumbPath(),"unlocked");
				// Hidden until onPostExecute receives a non-null bitmap, so the row's previous
				// picture does not show in the meantime.
				viewHolder.iv_image.setVisibility(View.INVISIBLE);
				viewHolder.iv_image.setTag(downloadImageTask);
				
				viewHolder.tv_score.setBackgroundResource(R.drawable.point_icon);
				viewHolder.tv_score.setText(motorboatImage.getImageHighScore());
				
				
			}
			else
			{
				row.setBackgroundResource(R.drawable.rating_0);
				
				ImageGetter downloadImageTask = new ImageGetter(viewHolder.iv_image, motorboatImage.getImageType());
				downloadImageTask.execute(motorboatImage.getImageThumbPath(),"locked");
				viewHolder.iv_image.setVisibility(View.INVISIBLE);
				viewHolder.iv_image.setTag(downloadImageTask);
				viewHolder.tv_score.setText("");
				// Locked entries show a lock icon and no score, whatever their stored high score.
				viewHolder.tv_score.setBackgroundResource(R.drawable.lock_icon);
			}
			
		}
		
		return row;
	}
	
	private class ViewHolder
	{
		private ImageView iv_image;
		private TextView tv_score;
		private TextView tv_loadingTag;
		
		public ViewHolder(View view)
		{
			iv_image = (ImageView) view.findViewById(R.id.iv_image);
			tv_score = (TextView) view.findViewById(R.id.tv_score);
			tv_loadingTag = (TextView) view.findViewById(R.id.tv_loadingTag);
			
			tv_score.setTypeface(custom_font);
			tv_loadingTag.setTypeface(custom_font);
		}
	}
	
	
	
	
	/**
	 * Decodes one thumbnail on a background thread and puts it into the image view it was built
	 * for; params[0] is the thumbnail path and params[1] is "locked" or "unlocked".
	 */
	private class ImageGetter extends AsyncTask<String, Void, Bitmap>
	{
		private ImageView iv;
		private String imageType;

		public ImageGetter(ImageView iv_p,String type)
		{
			this.iv = iv_p;
			this.imageType=type;
			
		}
		
		@Override
		protected Bitmap doInBackground(String... params) 
		{
			Bitmap finalBitmap = null;
			
			try 
			{
				// For type "game" the path is relative to the grid_thumb asset folder; any other
				// type is read as a file path, and decodeFile returns null when that file cannot
				// be decoded.
				if(imageType.equalsIgnoreCase("game"))
				{
					InputStream thumbStream = mActivity.getAssets().open("grid_thumb/"+params[0]);
					Bitmap bitmap = BitmapFactory.decodeStream(thumbStream);
					thumbStream.close();
					
					
					// Locked game images show the common placeholder thumbnail
					if( params[1].equalsIgnoreCase("locked") )
						finalBitmap = BitmapFactory.decodeResource(mActivity.getResources(),
				    			R.drawable.common_thumb);
					else
						finalBitmap = bitmap;
					
				}
				else
				{
					File file = new File(params[0]);
					finalBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());		
				}
			} 
			catch (IOException e) 
			{
				// A failed asset open leaves finalBitmap null, so the image view stays hidden.
				e.printStackTrace();
			}
			
			
	    			
			return finalBitmap;
		}
		
		@Override
		protected void onPostExecute(Bitmap result) 
		{
			super.onPostExecute(result);
			
			// A cancelled AsyncTask does not reach onPostExecute, so a recycled row never receives
			// the earlier entry's bitmap; a null result leaves the view hidden.
			if(result != null)
			{
				iv.setVisibility(View.VISIBLE);
				iv.setImageBitmap(result);
			}
			
		}
	}
}
