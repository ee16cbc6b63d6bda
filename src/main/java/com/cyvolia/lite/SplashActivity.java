package com.cyvolia.lite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class SplashActivity extends Activity
{

	private Thread splashTread;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_layout);
		
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.fadein);
		animation.setDuration(2500);
		findViewById(android.R.id.content).startAnimation(animation);

		splashTread = new Thread()
		{
			@Override
			public void run()
			{
				// An interrupt ends the wait early and skips opening the home page.
				try
				{
					// wait() must hold the monitor of the object it is called on. Inside this
					// anonymous class, that object is the thread itself.
					synchronized (this)
					{
						// Wait given period of time, then open the home page
						wait(_splashTime);
						goToHomePageActivity();
					}
				}
				catch (InterruptedException ex)
				{
				}

				
			}
		};

		splashTread.start();

	}
	
	/**
	 * Milliseconds the splash thread waits before opening the home page. This is longer than the
	 * 2500 ms fade-in.
	 */
	private long _splashTime = 3000;

	public void onResume()
	{
		super.onResume();

	}

	@Override
	protected void onDestroy()
	{
		// leaving the splash, by back or otherwise, ends the wait without opening the home page
		splashTread.interrupt();
		super.onDestroy();
	}
	
	
	private void goToHomePageActivity()
	{
		Intent intent = new Intent(this, HomePageActivity.class);
		startActivity(intent);
		finish();
	}

}
