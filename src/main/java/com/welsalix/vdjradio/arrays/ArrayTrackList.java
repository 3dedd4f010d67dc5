/*
 * Holds a track's artist and song name with a numeric ID, which the constructor takes from its
 * songCount argument.
 */
package com.welsalix.vdjradio.arrays;

@SuppressWarnings("unused")
public class ArrayTrackList {
	
	public String artist;
	public String song;
	public int songID;
	 
	public ArrayTrackList(String songArtist, String songName, int songCount) {
			
		this.artist = songArtist;
		this.song = songName; 
		this.songID = songCount;
	}
}
