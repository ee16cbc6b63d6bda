/*
 * Fills leaderboard rows from a list of User entries, each row showing nickname, level, high score
 * and an achievement badge and label chosen from the score. getView inflates a new row or reuses a
 * recycled one, finding its child views once through a ViewHolder kept as the row's tag. The
 * badge, label and label color are set again on each bind, so a reused row does not keep the
 * previous user's tier.
 */
package com.valtenix.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvolia.lite.R;
import com.valtenix.dto.User;

import java.util.ArrayList;

public class LeaderboardAdapter extends ArrayAdapter<User> {

	private Activity mActivity;
	private ArrayList<User> userList = new ArrayList<User>();
	/**
	 * Holds only the holder of the row bound last; reassigned at the start of each getView.
	 */
	private ViewHolder viewHolder = null;
	private int layoutResource;
	private LayoutInflater inflater;
	private Typeface custom_font;



	public LeaderboardAdapter(Activity activity, int resource, ArrayList<User> objects) 
	{
		super(activity, resource, objects);
		this.mActivity = activity;
		this.userList = objects;
		this.layoutResource = resource;
		this.inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Loaded once and applied to the four text views of each new holder.
		custom_font = Typeface.createFromAsset(activity.getAssets(), "fonts/Animated.ttf");

	}

	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View row = convertView;
		
		if (row == null) 
		{
			row = inflater.inflate(layoutResource, null);

			viewHolder = new ViewHolder(row);

			row.setTag(viewHolder);
		} 
		else 
		{
			viewHolder = (ViewHolder) row.getTag();

		}
		
		User user = userList.get(position);
		
		// A user whose id is "dummy", in any letter case, keeps its slot in the list but is drawn
		// invisible, and its other fields are not read.
		if(user.getUserId().equalsIgnoreCase("dummy"))
		{
			row.setVisibility(View.INVISIBLE);
		}
		else
		{
			row.setVisibility(View.VISIBLE);
			viewHolder.tv_nickname.setText(user.getUserNickName());
			viewHolder.tv_level.setText(user.getUserLevel());
			viewHolder.tv_score.setText(user.getUserHighScore());
			
			// The high score string must parse as an integer, or parseInt throws
			// NumberFormatException. Tiers are 1 to 300 amateur, 301 to 1500 semi pro and above
			// 1500 professional; for example 1500 passes score <= 1500 in the second test, so it
			// shows semi pro.
			int score = Integer.parseInt(user.getUserHighScore()); 
			
			// A score of 0 or below has no tier, so a recycled row's achievement is cleared.
			if(score > 0 && score <= 300)
			{
				viewHolder.iv_achievement.setImageResource(R.drawable.achievement_amature);
				viewHolder.tv_achievement.setTextColor(Color.parseColor("#FFD307"));
				viewHolder.tv_achievement.setText("Amateur\nmotorboater");
			}
			else if(score > 300 && score <= 1500)
			{
				viewHolder.iv_achievement.setImageResource(R.drawable.achievement_semi_pro);
				viewHolder.tv_achievement.setTextColor(Color.parseColor("#C2FF07"));
				viewHolder.tv_achievement.setText("Semi pro\nmotorboater");
			}
			else if(score > 1500)
			{
				viewHolder.iv_achievement.setImageResource(R.drawable.achievement_pro);
				viewHolder.tv_achievement.setTextColor(Color.parseColor("#F38B26"));
				viewHolder.tv_achievement.setText("Professional\nmotorboater");
			}
			else
			{
				viewHolder.iv_achievement.setImageDrawable(null);
				viewHolder.tv_achievement.setText("");
			}
		}

		return row;
	}

	/**
	 * Finds a row's five child views once per inflated row and applies the custom font to its four
	 * text views.
	 */
	private class ViewHolder
	{
		private ImageView iv_achievement;
		private TextView tv_nickname;
		private TextView tv_score;
		private TextView tv_level;
		private TextView tv_achievement;

		public ViewHolder(View view)
		{
			iv_achievement = (ImageView) view.findViewById(R.id.iv_achievement);
			tv_nickname = (TextView) view.findViewById(R.id.tv_nickname);
			tv_score = (TextView) view.findViewById(R.id.tv_score);
			tv_level = (TextView) view.findViewById(R.id.tv_level);
			tv_achievement = (TextView) view.findViewById(R.id.tv_achievement);
			tv_nickname.setTypeface(custom_font);
			tv_score.setTypeface(custom_font);
			tv_level.setTypeface(custom_font);
			tv_achievement.setTypeface(custom_font);
		}
	}

}
