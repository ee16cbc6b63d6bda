/*
 * Keeps the game's state in one private SharedPreferences file and offers small device helpers
 * that the screens share. The level list, the gallery list and the signed-in user are turned into
 * bytes by Java serialization, then stored as Base64 strings by saveObject and read back by
 * fetchObject. The selected level position is stored as a plain int. Sounds, dialogs, the
 * connectivity check and the e-mail check stand alone and share no state.
 */
package com.valtenix.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.Patterns;

import com.valtenix.dto.MotorboatImage;
import com.valtenix.dto.User;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Shared helpers: the game state kept in the app's SharedPreferences (lists and the user as
 * serialized objects), sounds, messages, connectivity and e-mail checks.
 */
public class Util
{
	private static final String PREFERENCES_NAME = "motorboat_preferences";

	/**
	 * Returns 0 when no position has been saved yet, so a fresh install starts on the first item.
	 */
	public static int fetchSelectedPosition(Context context)
	{
		return preferences(context).getInt("selectedPosition", 0);
	}// end fetchSelectedPosition

	public static void saveSelectedPosition(Context context, int selectedPosition)
	{
		// commit writes synchronously before it returns; its success flag is ignored.
		preferences(context).edit().putInt("selectedPosition", selectedPosition).commit();
	}// end saveSelectedPosition

	/**
	 * The cast is unchecked: whatever was stored under this key comes back typed as a list, and
	 * null comes back when nothing was stored or reading failed.
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList<MotorboatImage> fetchMotorboatImageList(Context context)
	{
		return (ArrayList<MotorboatImage>) fetchObject(context, "motorboatImageList");
	}// end fetchMotorboatImageList

	public static void saveMotorboatImageList(Context context, ArrayList<MotorboatImage> motorboatImageList)
	{
		saveObject(context, "motorboatImageList", motorboatImageList);
	}// end saveMotorboatImageList

	@SuppressWarnings("unchecked")
	public static ArrayList<MotorboatImage> fetchGalleryImageList(Context context)
	{
		return (ArrayList<MotorboatImage>) fetchObject(context, "galleryImageList");
	}// end fetchGalleryImageList

	public static void saveGalleryImageList(Context context, ArrayList<MotorboatImage> galleryImageList)
	{
		saveObject(context, "galleryImageList", galleryImageList);
	}// end saveGalleryImageList

	/**
	 * Null until saveUserDetails has run once, or when the stored bytes can't be read back.
	 */
	public static User fetchUserDetails(Context context)
	{
		return (User) fetchObject(context, "userDetails");
	}// end fetchUserDetails

	public static void saveUserDetails(Context context, User user)
	{
		saveObject(context, "userDetails", user);
	}// end saveUserDetails

	// plays a sound from the assets, releasing the player when it completes
	public static void playAudio(Context context, String assetPath, boolean isLooping)
	{
		try
		{
			// setDataSource is given the asset's offset and length inside the app package, so only
			// this sound is read; the descriptor is closed once the player has them.
			AssetFileDescriptor descriptor = context.getAssets().openFd(assetPath);
			MediaPlayer mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
			descriptor.close();
			mediaPlayer.setLooping(isLooping);
			// The player frees itself only on completion, which a looping player does not reach;
			// the method keeps no reference with which to stop it.
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{
				@Override
				public void onCompletion(MediaPlayer mp)
				{
					mp.release();
				}
			});
			mediaPlayer.prepare();
			mediaPlayer.start();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}// end playAudio

	// may be called off the UI thread: the alert is shown on the activity's UI thread
	public static void showMessageWithOk(final Activity activity, final String message)
	{
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				new AlertDialog.Builder(activity).setMessage(message).setPositiveButton("OK", null).show();
			}
		});
	}// end showMessageWithOk

	/**
	 * Also switches to the UI thread; each button runs its callback method, and then the dialog
	 * closes.
	 */
	public static void showCallBackMessage(final Activity activity, final String message, final AlertDialogCallBack callBack)
	{
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				new AlertDialog.Builder(activity).setMessage(message)
						.setPositiveButton("OK", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								callBack.onSubmit();
							}
						})
						.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								callBack.onCancel();
							}
						}).show();
			}
		});
	}// end showCallBackMessage

	public static boolean checkConnectivity(Context context)
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return null != networkInfo && networkInfo.isConnected();
	}// end checkConnectivity

	public static boolean isEmailValid(String email)
	{
		// Pattern.matcher throws NullPointerException on null, so callers must pass a string.
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}// end isEmailValid

	private static SharedPreferences preferences(Context context)
	{
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}// end preferences

	private static void saveObject(Context context, String key, Serializable object)
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// Every object in the graph must be Serializable; otherwise writeObject throws
			// NotSerializableException, an IOException, and nothing is stored.
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(object);
			out.close();
			// SharedPreferences can't hold raw bytes, so they go in as Base64 text; the new value
			// replaces any earlier one under the key.
			preferences(context).edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)).commit();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}// end saveObject

	// null when nothing was saved under the key
	private static Object fetchObject(Context context, String key)
	{
		String saved = preferences(context).getString(key, null);
		if (null == saved)
		{
			return null;
		}
		try
		{
			// Decodes the Base64 text back into the serialized bytes and rebuilds the object;
			// ClassNotFoundException arises when the stored class can't be loaded.
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(saved, Base64.DEFAULT)));
			Object object = in.readObject();
			in.close();
			return object;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}
		// Any read failure also returns null, so callers can't tell a corrupt entry from a missing
		// one.
		return null;
	}// end fetchObject
}// end Util
