/*
 * Shows a splash layout, stops any running alarm and plays the app's sound. When playback
 * completes, it opens MyLocationsActivity and finishes itself, so the splash never stays on the
 * back stack.
 */
package com.garravio.worldclock;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.iw.worldclock.utils.Utils;

public class SplashActivity extends  AppCompatActivity implements MediaPlayer.OnCompletionListener{
	 public MediaPlayer player = null;

	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.splash_activity);
	        Utils.stopAlarm();
	        getSupportActionBar().hide();
	        
	        // MediaPlayer.create prepares the player, so start can follow immediately.
	        player = MediaPlayer.create(this, Utils.getSoundFile());  
	        player.start();
	        player.setOnCompletionListener(this);
	       
	      
	        
	    }

		@Override
		public void onCompletion(MediaPlayer mp) {
			Intent intent =
	                  new Intent(getBaseContext(), MyLocationsActivity.class);
	               startActivity(intent);
	             finish();
			
		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
			// Played to the end or left before it: the player stops, and no completion opens the list.
			player.release();
		}
	    
	    
		
}
