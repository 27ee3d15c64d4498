/*
 * Lets the user pick the standard or the cloud server and opens the matching registration activity
 * for a result. The chosen radio button ID is tracked by a checked-change listener and starts on
 * the standard option. For the standard server, the CHANGE_DEVICE_REGISTRATION flag from this
 * activity's own intent is passed on. When the child returns RESULT_OK, this activity also returns
 * RESULT_OK and finishes.
 */
package com.pelnenor.ncheck_personal.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.pelnenor.ncheck_personal.R;

/**
 * This is main server option activity for standard and cloud server.
 */
public class ServerOptionsActivity extends AppCompatActivity
{
	//**************************************************************************
	// Private variables
	//**************************************************************************
	// UI
	private int selectedServerID;
	// Activity Request code.
	private static final int SELECTED_SERVER_ACTIVITY = 104;
	private Button btnNext;
	private RadioGroup rgServerOptions;

	//**************************************************************************
	// Constructors
	//**************************************************************************
	public ServerOptionsActivity()
	{
	}

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_server_options);
		//Plugging in Standard server option as default RadioButton.
		selectedServerID = R.id.rbStandardServer;
		rgServerOptions = findViewById(R.id.rgServerOptions);
		rgServerOptions.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i)
			{
				// i is the ID of the newly checked radio button.
				selectedServerID = i;
			}
		});
		btnNext = findViewById(R.id.btnNext);
		btnNext.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Intent i;
				// Any selection other than the standard button opens the cloud activity.
				if(selectedServerID == R.id.rbStandardServer)
				{
					Bundle extras = getIntent().getExtras();
					boolean changeRegistration = false;
					if(extras != null)
					{
						// The flag defaults to false when there are no extras or the key is
						// absent.
						changeRegistration = extras.getBoolean(StandardServerActivity.CHANGE_DEVICE_REGISTRATION);
					}
					i = new Intent(ServerOptionsActivity.this, StandardServerActivity.class);
					i.putExtra(StandardServerActivity.CHANGE_DEVICE_REGISTRATION, changeRegistration);
				}
				else
				{
					i = new Intent(ServerOptionsActivity.this, CloudServerActivity.class);
				}
				startActivityForResult(i, SELECTED_SERVER_ACTIVITY);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Results other than RESULT_OK leave this activity open, so the user can pick another
		// server.
		if(requestCode == SELECTED_SERVER_ACTIVITY && resultCode == RESULT_OK)
		{
			setResult(RESULT_OK);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
