package com.valtenix.dto;

import java.io.Serializable;

/**
 * Plain holder for one player: the saved user, or one leaderboard row.
 */
public class User implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * "time_out" marks a failed connection, "dummy" (any case) a placeholder leaderboard row.
	 */
	private String userId = "";
	private String userEmail = "";
	private String userNickName = "";
	private String userHighScore = "";
	private String userLevel = "";
	
	
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getUserEmail() {
		return userEmail;
	}
	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}
	public String getUserNickName() {
		return userNickName;
	}
	public void setUserNickName(String userNickName) {
		this.userNickName = userNickName;
	}
	public String getUserHighScore() {
		return userHighScore;
	}
	public void setUserHighScore(String userHighScore) {
		this.userHighScore = userHighScore;
	}
	public String getUserLevel() {
		return userLevel;
	}
	public void setUserLevel(String userLevel) {
		this.userLevel = userLevel;
	}
	
}
