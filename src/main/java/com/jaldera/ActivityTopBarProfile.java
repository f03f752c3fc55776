/*
 * Abstract base for screens whose top bar shows the user's avatar and a sub-header, rebuilt on
 * every resume. Tapping the avatar opens settings; a subclass that overrides onClick calls super
 * to keep this, as ActivityTournamentPrizes does.
 */
package com.jaldera;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.miratra.activities.TransitionActivity;
import com.miratra.localmanager.AppPreferences;
import com.jaldera.app.R;

public abstract class ActivityTopBarProfile extends TransitionActivity implements View.OnClickListener
{
	
	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.img_user)
		{
			startActivity(new Intent(ActivityTopBarProfile.this, ActivitySettings.class));
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Rebuilt on each resume, so a profile picture changed in settings shows when the user
		// comes back.
		setupTopBarLayout();
	}
	
	protected void setupTopBarLayout()
	{
		getTextView(R.id.tv_sub_header).setVisibility(View.VISIBLE);
		getImageView(R.id.img_user).setVisibility(View.VISIBLE);
		getImageView(R.id.img_user).setOnClickListener(this);
		String userProfile = AppPreferences.getUserProfile(this);
		// A null or blank profile value loads the placeholder drawable; any other value is loaded
		// as given, cropped to a circle.
		Glide.with(this).load(
				userProfile == null || ((userProfile.trim().length() == 0)) ? R.drawable.placeholder : userProfile
		).apply(new RequestOptions().circleCrop()).into(getImageView(R.id.img_user));
		Log.d("Taggg", "ActivityTopBarProfile");
		
	}
}
