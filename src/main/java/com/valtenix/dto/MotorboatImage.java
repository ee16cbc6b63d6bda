/*
 * Serializable data holder for one grid image: its id, its present and high scores kept as
 * strings, its thumbnail and full-size paths, a type and an unlocked flag, each read and written
 * through a plain getter and setter.
 */
package com.valtenix.dto;

import java.io.Serializable;

public class MotorboatImage implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * ImageGridAdapter treats the id "dummy" as a placeholder tile.
	 */
	private String imageId = "";
	/**
	 * Scores default to "0", so a fresh instance still parses as an integer in ImageGridAdapter.
	 */
	private String imagePresentScore = "0";
	private String imageHighScore = "0";
	private String imageThumbPath = "";
	private String imageFullPath = "";
	/**
	 * ImageGridAdapter reads "game" thumbnails from the grid_thumb assets and treats any other
	 * value as a file path.
	 */
	private String imageType = "";
	/**
	 * New instances start locked.
	 */
	private boolean isUnlocked = false;
	
	
	public String getImageId() {
		return imageId;
	}
	public void setImageId(String imageId) {
		this.imageId = imageId;
	}
	public String getImagePresentScore() {
		return imagePresentScore;
	}
	public void setImagePresentScore(String imagePresentScore) {
		this.imagePresentScore = imagePresentScore;
	}
	public String getImageHighScore() {
		return imageHighScore;
	}
	public void setImageHighScore(String imageHighScore) {
		this.imageHighScore = imageHighScore;
	}
	public String getImageThumbPath() {
		return imageThumbPath;
	}
	public void setImageThumbPath(String imageThumbPath) {
		this.imageThumbPath = imageThumbPath;
	}
	public String getImageFullPath() {
		return imageFullPath;
	}
	public void setImageFullPath(String imageFullPath) {
		this.imageFullPath = imageFullPath;
	}
	
	public String getImageType() {
		return imageType;
	}
	public void setImageType(String imageType) {
		this.imageType = imageType;
	}
	public boolean getIsUnlocked() {
		return isUnlocked;
	}
	public void setIsUnlocked(boolean isUnlocked) {
		this.isUnlocked = isUnlocked;
	}
	
}
