/*
 * Builds the attendance result dialog from fragment arguments. onCreateDialog reads the event id,
 * user name, optional worked-hours array and a face photo, which comes either as a Base64 string
 * or as a file path loaded through getFacePhoto. It then fills an inflated layout and wraps it in
 * an AlertDialog whose Done button also finishes the host activity. Without arguments it shows a
 * toast and returns no dialog.
 */
package com.pelnenor.ncheck_personal.ui.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnenor.ncheck_personal.R;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ResultAlert extends DialogFragment {	
	ImageView faceImageView;
	private final static String CHECK_IN = "Check In";
	private final static String CHECK_OUT = "Check Out";
	private final static SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy HH:mm");
	
	Bitmap facePhoto = null;
	
	/**
	 * Decodes the image file at the given path. Any failure, including a null path (new File(null)
	 * throws) or an unreadable file, is caught, so the result is null and the ImageView is simply
	 * given no bitmap.
	 */
	public Bitmap getFacePhoto(String url) {
    	Bitmap b = null;
        
        try {
            FileInputStream fis = new FileInputStream(new File(url));
            b = BitmapFactory.decodeStream(fis);
            fis.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }
	

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		if (bundle != null) {
			long eventId = bundle.getLong("event id");
			String userName = bundle.getString("user name");
			Date date = (Date) bundle.getSerializable("timestamp");
			String[] times = bundle.getStringArray("worked hours");
			// The Base64 "photo string" takes precedence; "image url" is read only when it is
			// absent.
			String faceToken = bundle.getString("photo string");
			if (faceToken != null) {
				byte[] faceBytes = Base64.decode(faceToken, Base64.DEFAULT);
				facePhoto = BitmapFactory.decodeByteArray(faceBytes, 0, faceBytes.length);
			} else {
				faceToken = bundle.getString("image url");
				facePhoto = getFacePhoto(faceToken);
			}
			String title;
			int titleTextcolor;
			// Only event id 1 gets the green welcome title; every other id, including a missing
			// key (getLong returns 0), gets the red goodbye title.
			if (eventId == 1) {
				title = getString(R.string.msg_welcome);
				titleTextcolor = Color.parseColor("#75C639"); //Green
			}
			else {
				title = getString(R.string.msg_goodbye);
				titleTextcolor = Color.parseColor("#cc0000"); //Red
			}
			title += userName;
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			LayoutInflater inflater = getActivity().getLayoutInflater();
			View view = inflater.inflate(R.layout.activity_result_details, null);
			TextView titleText = view.findViewById(R.id.textViewDialogTitle);
			titleText.setText(title);
			titleText.setTextColor(titleTextcolor);
			TextView resultTextTitle = view.findViewById(R.id.resultTextTitle);
			TextView todayText = view.findViewById(R.id.textViewToday);
			TextView weekText = view.findViewById(R.id.textViewWeek);
			TextView monthText = view.findViewById(R.id.textViewMonth);
			// The array must hold at least three entries (today, week, month), or indexing throws.
			if (times != null) {
				resultTextTitle.setVisibility(View.VISIBLE);
				todayText.setText(getString(R.string.today) + times[0]);
				weekText.setText(getString(R.string.week) + times[1]);
				monthText.setText(getString(R.string.month) + times[2]);
			} else {
				resultTextTitle.setVisibility(View.GONE);
				todayText.setVisibility(View.GONE);
				weekText.setVisibility(View.GONE);
				monthText.setVisibility(View.GONE);
			}
			faceImageView = view.findViewById(R.id.faceToken1);
			faceImageView.setImageBitmap(facePhoto);
			
			builder.setView(view);
			builder.setPositiveButton(getString(R.string.msg_done), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					// Ending the host activity makes Done close the whole result screen, not just
					// the dialog.
					getActivity().finish();
				}
			});
			AlertDialog dialog = builder.create();
			// requestFeature must run before the dialog is shown, which is why it follows create()
			// but precedes the return.
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

			return dialog;
		}
		Toast.makeText(getActivity(), getString(R.string.msg_could_not_obtained_capture_arguments), Toast.LENGTH_LONG).show();
		return null;
	}

}
