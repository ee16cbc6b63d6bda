/*
 * Calls the game's web service for login, score sync, leaderboard and nickname recovery, and turns
 * the JSON replies into User objects, strings or updates of the locally saved level list. Each
 * request method builds a URL from baseUrl plus an _xcommand query, runs it through RestClient,
 * and parses the body only on HTTP 200; any other status returns a "time_out" marker. On an
 * exception, login also returns that marker, while the other methods return null. The parse
 * helpers share parseStatus and show the server's msg through Util when it refuses. SaveScoreTask
 * posts scores off the UI thread and applies the same level-unlocking rules as the score parser.
 */
package com.valtenix.services;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.cyvolia.lite.R;
import com.valtenix.dto.MotorboatImage;
import com.valtenix.dto.User;
import com.valtenix.utility.AlertDialogCallBack;
import com.valtenix.utility.Util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonTaskManager {
	/**
	 * Static, so every instance shares the Activity passed to the most recent constructor call;
	 * all dialogs and Util saves go through it.
	 */
	private static Activity mCurrentActivity = null;
	private ProgressDialog mProgressDialog;
	private static Context mContext=null;
	/**
	 * Read once when the class loads, from the web_service_url system property, falling back to
	 * the built-in address.
	 */
	private static final String baseUrl = System.getProperty("web_service_url", "http://game-backend.example/app/web_service.php");
	/**
	 * Last raw body and HTTP status, shared by all instances and overwritten by each request.
	 */
	private static String result = "";
	private static int responseCode;
	
	/**
	 * The argument must be an Activity; the casts throw ClassCastException otherwise.
	 */
	public JsonTaskManager(Object context) {		
		mCurrentActivity = (Activity) context;
		mContext=(Context)context;
	}
	
	public User LoginRegistrationUser(String user_email,String nickName)
	{
		/**Create URL*/
		StringBuffer bapUrl = new StringBuffer(baseUrl);
		bapUrl.append("?_xcommand=memberLogin");
		
		User user = null;
		 Log.v("Login url", "Login " + baseUrl + "?_xcommand=memberLogin");

        // Connect to server; the e-mail and the nickname travel in the POST body, not in the URL
        RestClient rClient = new RestClient(bapUrl.toString());
        rClient.AddParam("username", user_email);
        rClient.AddParam("nickname", nickName);
        try {
            rClient.Execute(RestClient.RequestMethod.POST);
            responseCode = rClient.getResponseCode();
            result = rClient.getResponse();

            // Only 200 leads to parsing. Any other status becomes a User whose id is "time_out",
            // which callers can tell apart from null, meaning the server refused the login.
            if(responseCode==200)
            {
                JSONObject userJson= new JSONObject(result);                
                user = parseJsonOfLoginRegistrationUser(userJson);
            }
            else {
    			/**For time out condition*/            	
            	user = new User();
            	user.setUserId("time_out");
			}
        } catch (Exception e) {
            e.printStackTrace();
            // an unreadable answer is shown as a failed connection, not as a silent rejection
            user = new User();
            user.setUserId("time_out");
        }		
		return user;
	}
	
	/**
	 * Parses the login response; saves the user on success, otherwise shows the message and returns null.
	 * @param userJson
	 * @throws JSONException
	 */
	private User parseJsonOfLoginRegistrationUser(JSONObject userJson) throws JSONException {
		User user = new User();
		if (userJson != null) {
			Log.v("Jason value:", userJson.toString());
			// Success fills the User from member_id, email_id and nickname and saves it before
			// returning; optString turns a missing field into an empty string instead of an error.
			if (parseStatus(userJson)) {
				String message_text = userJson.optString("status");

				Log.d("Return message_text:", message_text);
				user.setUserId(userJson.optString("member_id"));
				user.setUserEmail(userJson.optString("email_id"));
				user.setUserNickName(userJson.optString("nickname"));
				Util.saveUserDetails(mCurrentActivity, user);				
			}
			else
			{
				String message_text = userJson.optString("msg");				
				Util.showMessageWithOk(mCurrentActivity, message_text);
				// null tells the caller the server refused, after the msg has already been shown.
				user = null;
			}
		}
		return user;
	}
	
	public String GetScore(String user_id)
	{
		StringBuffer bapUrl = new StringBuffer(baseUrl);
		bapUrl.append("?_xcommand=getScore");
		bapUrl.append("&id=");
		// The user id goes into the query string, percent-encoded; the POST itself carries no
		// parameters.
		bapUrl.append(encodeParam(user_id));
		
		String msg = null;
		 Log.v("GetScore url", bapUrl.toString());

        // Connect to server
        RestClient rClient = new RestClient(bapUrl.toString());
        try {
            rClient.Execute(RestClient.RequestMethod.POST);
            responseCode = rClient.getResponseCode();
            result = rClient.getResponse();

            // There are three outcomes: the parsed msg (or null if the server refused), "time_out"
            // for a non-200 status, or null when the request or parsing throws, including a
            // non-numeric score inside parseJsonOfGetScore.
            if(responseCode==200)
            {
                JSONObject getScoreJson= new JSONObject(result);
                msg = parseJsonOfGetScore(getScoreJson);
            }
            else {
    			/**For time out condition*/            	
            	msg = "time_out";            	
			}
            Log.e("GetScore", "Result: "+result);
        } catch (Exception e) {
            e.printStackTrace();
        }		
		return msg;
	}
	
	/**
	 * Merges the server scores into the saved image list and unlocks the following levels; the
	 * last level, which the three "dummy" entries follow, has none to unlock.
	 * @param getScoreJson
	 * @throws JSONException
	 */
	private String parseJsonOfGetScore(JSONObject getScoreJson) throws JSONException {
		
		// Loaded before the status check so the merge works on the saved copy; it is written back
		// only if user_scores has at least one entry.
		ArrayList<MotorboatImage> motorboatImageList = Util
				.fetchMotorboatImageList(mCurrentActivity);
		String message_text="";
		if (getScoreJson != null) {
			if (getScoreJson != null && parseStatus(getScoreJson)) {
				
				Log.d("Return status:", parseStatus(getScoreJson)+"");
				message_text = getScoreJson.optString("msg");
				Log.d("Return msg:", message_text);
				
				JSONArray user_scoresJsonArray=getScoreJson.optJSONArray("user_scores");
				
				if(user_scoresJsonArray!=null && user_scoresJsonArray.length()>0){										
					for (int i = 0; i < user_scoresJsonArray.length(); i++) {
						
						JSONObject userScoreJsonObject = user_scoresJsonArray.optJSONObject(i);
						if (userScoreJsonObject != null) {
							
							for (int j = 0; j < motorboatImageList.size(); j++) {
								// Server entries are matched to levels by game_level, ignoring
								// case; an entry that matches no level is skipped.
								if (motorboatImageList
										.get(j)
										.getImageId()
										.equalsIgnoreCase(
												userScoreJsonObject
														.optString("game_level"))) {
									// Both scores are stored as text. Integer.parseInt throws
									// NumberFormatException on a non-numeric value, which escapes
									// this method and stops the merge before anything is saved.
									int webServiceScore = Integer
											.parseInt(userScoreJsonObject
													.optString("user_score"));
									int savedScore = Integer
											.parseInt(motorboatImageList.get(j)
													.getImageHighScore());
								// The saved high score only rises here: a server 40 against a
								// saved 55 keeps 55.
								if(webServiceScore > savedScore) {
									motorboatImageList
											.get(j)
											.setImageHighScore(
													webServiceScore + "");
								}

								// Any positive score unlocks the level itself; the next level also
								// opens when the score reaches its band's threshold.
								if (Integer.parseInt(motorboatImageList.get(j)
										.getImageHighScore()) > 0) {
									motorboatImageList.get(j).setIsUnlocked(
											true);
									// Thresholds by list index: 0–14 need 30, 15–29 need 50, 30–49
									// need 70, and from index 50 on no further level is unlocked.
									// Example: index 20 with 55 unlocks index 21, while with 45
									// only index 20 is unlocked.
									if (j <= 14) {
										// j < size - 4 keeps j + 1 inside the list and stops the
										// last four positions from unlocking a successor; with 53
										// levels, index 48 can open 49 but 49 cannot open 50.
										if (j < motorboatImageList.size() - 4 && Integer.parseInt(motorboatImageList
												.get(j).getImageHighScore()) >= 30) {
											motorboatImageList.get(j + 1)
													.setIsUnlocked(true);
										}
									} else if (j > 14 && j <= 29) {
										if (j < motorboatImageList.size() - 4 && Integer.parseInt(motorboatImageList
												.get(j).getImageHighScore()) >= 50) {
											motorboatImageList.get(j + 1)
													.setIsUnlocked(true);
										}
									} else if (j > 29 && j <= 49) {
										if (j < motorboatImageList.size() - 4 && Integer.parseInt(motorboatImageList
												.get(j).getImageHighScore()) >= 70) {
											motorboatImageList.get(j + 1)
													.setIsUnlocked(true);
										}
									}
								}

								}
							}
						}
					}					
					Util.saveMotorboatImageList(mCurrentActivity, motorboatImageList);
				}				
			}
			else
			{
				message_text = getScoreJson.optString("msg");				
				Util.showMessageWithOk(mCurrentActivity, message_text);
				// null, after the message is shown, signals a refused request to GetScore's
				// caller.
				message_text = null;
			}
		}
		return message_text;
	}

	public ArrayList<User> GetLeaderboard()
	{
		StringBuffer bapUrl = new StringBuffer(baseUrl);
		bapUrl.append("?_xcommand=leaderBoard");
		
		ArrayList<User>leaderboardList = null;
		 Log.v("GetLeaderboard url", bapUrl.toString());

        // Connect to server
        RestClient rClient = new RestClient(bapUrl.toString());
        try {
            // The leaderboard is fetched with GET and no parameters.
            rClient.Execute(RestClient.RequestMethod.GET);
            responseCode = rClient.getResponseCode();
            result = rClient.getResponse();

            // Non-200 yields a one-entry list whose user id is "time_out"; an exception leaves the
            // list null.
            if(responseCode==200)
            {
                JSONObject leaderboardJson= new JSONObject(result);       
                leaderboardList = parseJsonOfLeaderboard(leaderboardJson);
            }
            else {
    			/**For time out condition*/            	
            	leaderboardList = new ArrayList<User>();
            	User user = new User();
            	user.setUserId("time_out");
            	leaderboardList.add(user);
			}
            Log.e("ExamList", "Result: "+result);
        } catch (Exception e) {
            e.printStackTrace();
        }		
		return leaderboardList;
	}
	
	/**
	 * Builds the leaderboard list and appends three "dummy" entries when it is not empty.
	 * @param leaderboardJson
	 * @throws JSONException
	 */
	private ArrayList<User> parseJsonOfLeaderboard(JSONObject leaderboardJson) throws JSONException {
		
		ArrayList<User>leaderboardList = new ArrayList<User>();
		if (leaderboardJson != null) {
			if (leaderboardJson != null && parseStatus(leaderboardJson)) {
				
				Log.d("Return status:", parseStatus(leaderboardJson)+"");
				String message_text = leaderboardJson.optString("msg");
				Log.d("Return msg:", message_text);
				
				JSONArray userJsonArray=leaderboardJson.optJSONArray("score_details");
				// A reply with a true status but no non-empty score_details array returns an empty
				// list, not null.
				if(userJsonArray!=null && userJsonArray.length()>0){										
					for (int i = 0; i < userJsonArray.length(); i++) {
						
						User user = new User();																
						JSONObject userJsonObject = userJsonArray.optJSONObject(i);
						// Entries that are not objects are skipped, so the list can be shorter
						// than the array, yet the three dummies are still appended.
						if (userJsonObject != null) {
							user.setUserNickName(userJsonObject.optString("nickname"));
							user.setUserHighScore(userJsonObject.optString("total_score"));
							user.setUserLevel(userJsonObject.optString("top_level"));
							leaderboardList.add(user);
						}
					}
					if(userJsonArray.length()>0)
					{
						for(int i=0;i<3;i++)
						{
							User user = new User();
							user.setUserId("dummy");										
							leaderboardList.add(user);
						}
						return leaderboardList;
					}
					else
					{
						return leaderboardList;
					}
				}		
					
				
			}
			else
			{
				String message_text = leaderboardJson.optString("msg");				
				Util.showMessageWithOk(mCurrentActivity, message_text);
				leaderboardList = null;
			}
		}
		return leaderboardList;
	}
	
	public String ForgotNicknameCalling(String email)
	{
		StringBuffer bapUrl = new StringBuffer(baseUrl);
		bapUrl.append("?_xcommand=forgotNickname");
		bapUrl.append("&username=");
		// The e-mail is percent-encoded into the query and sent by GET; non-200 returns "time_out"
		// and an exception returns null.
		bapUrl.append(encodeParam(email));
		
		String status = null;
		 Log.v("ForgotPassword url", "ForgotPassword " + bapUrl.toString());

        // Connect to server
        RestClient rClient = new RestClient(bapUrl.toString());
        try {
            rClient.Execute(RestClient.RequestMethod.GET);
            responseCode = rClient.getResponseCode();
            result = rClient.getResponse();

            if(responseCode==200)
            {
                JSONObject forgotNicknameJson= new JSONObject(result);       
                status = parseJsonOfForgotNicknameCalling(forgotNicknameJson);
            }
            else {
    			/**For time out condition*/            	
            	status = "time_out";
			}
            Log.e("user", "Result: "+result);
        } catch (Exception e) {
            e.printStackTrace();
        }		
		return status;
	}
	
	/**
	 * Shows the server message and returns the reported status.
	 * @param forgotNicknameJson
	 * @throws JSONException
	 */
	private String parseJsonOfForgotNicknameCalling(JSONObject forgotNicknameJson) throws JSONException {		
		String status = "";
		if (forgotNicknameJson != null) {
			Log.v("Jason value:", forgotNicknameJson.toString());
			// Both branches show msg and return the server's status text, so the caller decides
			// success from that string, as parseStatus would from "1" or "true".
			if (parseStatus(forgotNicknameJson)) {
				status = forgotNicknameJson.optString("status");		
				String message_text = forgotNicknameJson.optString("msg");				
				Util.showMessageWithOk(mCurrentActivity, message_text);				
			}
			else
			{
				status = forgotNicknameJson.optString("status");				
				String message_text = forgotNicknameJson.optString("msg");				
				Util.showMessageWithOk(mCurrentActivity, message_text);				
			}
		}
		return status;
	}
	
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * Accepts a status of "1" or "true" in any letter case. A missing status reads as an empty
	 * string and counts as failure, as does a null object.
	 */
	public static boolean parseStatus(JSONObject userJson) throws JSONException {
		if (userJson != null
				&& (userJson.optString("status").equalsIgnoreCase("1") || userJson
						.optString("status").equalsIgnoreCase("true"))) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Inner, non-static task that uses the enclosing instance's progress dialog and the shared
	 * static Activity. Run it with execute(userId, scoresArray): onPreExecute shows the dialog on
	 * the UI thread before the upload, and onPostExecute dismisses it and merges the reply.
	 */
	public class SaveScoreTask extends AsyncTask<Object, Void, String> {
		/**
		 * Parsed reply set by doInBackground; it stays null when the upload or parsing fails,
		 * which makes onPostExecute skip the merge.
		 */
		JSONObject respObject;
		
		@Override
        protected String  doInBackground(Object... param) {
			 StringBuilder builderResponse= new StringBuilder();
			 String  userId= param[0].toString();
			 // The second argument must be a JSONArray; this cast runs before the try, so any
			 // other type ends the task with an exception.
			 JSONArray jsonArray= (JSONArray)param[1];
			 HttpClient httpClient=new DefaultHttpClient();
			 try{ 
				 HttpPost postRequest = new HttpPost(baseUrl);
				 // Every value travels as a multipart text field, with saveScore as the _xcommand
				 // and the score array serialized as JSON, posted to baseUrl without a query
				 // string.
				 MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				 reqEntity.addPart("_xcommand", new StringBody("saveScore"));
				 reqEntity.addPart("id", new StringBody(userId));
				 reqEntity.addPart("user_score_details",new StringBody(jsonArray.toString()));
				 postRequest.setEntity(reqEntity);
				 HttpResponse response = httpClient.execute(postRequest);		    

				 BufferedReader reader = new BufferedReader(
				 new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
				 String sResponse;
				 while ((sResponse = reader.readLine()) != null) {
					 builderResponse = builderResponse.append(sResponse);
				 }
                 System.out.println("Response: " + builderResponse);
                 
                 respObject = new JSONObject(builderResponse.toString());	       
			 }catch(Exception e){
				 // Any failure, including a body that is not JSON, shows the no-connection message
				 // and leaves respObject null.
				 Util.showMessageWithOk(mCurrentActivity,mCurrentActivity.getString(R.string.noConnection));
				 Log.e("Error: " + e.getClass().getName(), e.getMessage()); 
			 }finally{
				 // closes the connection and the response stream that the reader holds
				 httpClient.getConnectionManager().shutdown();
			 }
			
			// Returns whatever body text was read, possibly partial; onPostExecute ignores this
			// value and relies on respObject.
			return builderResponse.toString();
		}
		
		@Override
        protected void onPreExecute() {
			super.onPreExecute();
			// Not cancelable, so the user waits until onPostExecute dismisses it.
			mProgressDialog = ProgressDialog.show(mContext, "",mCurrentActivity.getString(R.string.progress));
			mProgressDialog.setCancelable(false);
		}
		
		@Override
        protected void onPostExecute(String result) {
			mProgressDialog.dismiss();
			if(respObject!=null)
			{
				Log.v("Jason value:", respObject.toString());
				try{
					ArrayList<MotorboatImage> motorboatImageList = Util.fetchMotorboatImageList(mCurrentActivity);
					if (parseStatus(respObject)) {
						Log.d("Return status:", parseStatus(respObject)+"");
						String message_text = respObject.optString("msg");

						Log.d("Return msg:", message_text);
						
						// The save reply lists scores under score_details, while GetScore reads
						// user_scores; the merge and unlock rules below match those in
						// parseJsonOfGetScore.
						JSONArray user_scoresJsonArray=respObject.optJSONArray("score_details");
						
						if(user_scoresJsonArray!=null && user_scoresJsonArray.length()>0){										
							for (int i = 0; i < user_scoresJsonArray.length(); i++) {
								
								JSONObject userScoreJsonObject = user_scoresJsonArray.optJSONObject(i);
								if (userScoreJsonObject != null) {								
									for(int j=0;j<motorboatImageList.size();j++)
									{																	
										if(motorboatImageList.get(j).getImageId().equalsIgnoreCase(userScoreJsonObject.optString("game_level")))
										{
											int webServiceScore=Integer.parseInt(userScoreJsonObject.optString("user_score"));
											int savedScore=Integer.parseInt(motorboatImageList.get(j).getImageHighScore());
											if(webServiceScore > savedScore) {
												motorboatImageList
												.get(j)
												.setImageHighScore(
														webServiceScore + "");
											}
					
											if (Integer.parseInt(motorboatImageList.get(j)
													.getImageHighScore()) > 0) {
												motorboatImageList.get(j).setIsUnlocked(
														true);
												if (j <= 14) {
													if (j < motorboatImageList.size() - 4 && Integer.parseInt(motorboatImageList
															.get(j).getImageHighScore()) >= 30) {
														motorboatImageList.get(j + 1)
																.setIsUnlocked(true);
													}
												} else if (j > 14 && j <= 29) {
													if (j < motorboatImageList.size() - 4 && Integer.parseInt(motorboatImageList
															.get(j).getImageHighScore()) >= 50) {
														motorboatImageList.get(j + 1)
																.setIsUnlocked(true);
													}
												} else if (j > 29 && j <= 49) {
													if (j < motorboatImageList.size() - 4 && Integer.parseInt(motorboatImageList
															.get(j).getImageHighScore()) >= 70) {
														motorboatImageList.get(j + 1)
																.setIsUnlocked(true);
													}
												}
											}
										}
									}
								}
							}
							Util.saveMotorboatImageList(mCurrentActivity, motorboatImageList);
						}
					} else {
						respObject.optString("status");
						String message_text = respObject.optString("msg");
						// On refusal the server's msg is shown in a dialog whose buttons do
						// nothing further.
						Util.showCallBackMessage(mCurrentActivity, message_text,
								new AlertDialogCallBack() {

									@Override
									public void onSubmit() {
									}

									@Override
									public void onCancel() {
									}
								});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
        
	}
	
}
