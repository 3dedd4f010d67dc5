/*
 * Shared in-memory store for playback state and per-channel lists, reached through a lazily
 * created singleton. Screens write the selected channel, the playing channel and a screen code
 * through the setters and read them back later, so this state carries across activities within one
 * process. Each of the four channels has its own track-info list and playlist, and there are also
 * current and empty slots. Nothing is copied or validated: every field starts null and the setters
 * keep the caller's references.
 */
package com.welsalix.vdjradio;

import com.welsalix.vdjradio.arrays.ArrayChannelData;
import com.welsalix.vdjradio.arrays.ArrayTrackList;

import java.util.List;

public class VirtualDJRadioVars 
{
	/**
	 * Static, so the one instance lives as long as the class stays loaded; nothing here writes it
	 * to storage.
	 */
	private static VirtualDJRadioVars		INSTANCE				= null;
		
	// Vars for Channels
	private Integer 						currentActivity;
	private Integer 						currentChannel;
	/**
	 * Channel numbers are stored as given; the details screen uses 1 to 4 for channels and 0 for
	 * none, and turns a null read into 0.
	 */
	private Integer 						playingChannel;
	
	// Vars for Tracks
	private List<ArrayChannelData> 		channelInfoCurrent; 	
	private List<ArrayChannelData> 		channelInfoCh01; 		
	private List<ArrayChannelData> 		channelInfoCh02; 		
	private List<ArrayChannelData> 		channelInfoCh03; 		
	private List<ArrayChannelData> 		channelInfoCh04; 		
	
	// Vars for Playlist
	private List<ArrayTrackList> 			plChannelEmpty;	
	private List<ArrayTrackList> 			plChannel;	
	private List<ArrayTrackList> 			plCh01;	
	private List<ArrayTrackList> 			plCh02;	
	private List<ArrayTrackList> 			plCh03;	
	private List<ArrayTrackList> 			plCh04;	
	
	//============================================================
	private VirtualDJRadioVars()
	{}
	
	/**
	 * Rechecks null under the class lock, so two threads that both saw null in getInstance end up
	 * with the same instance.
	 */
	private static synchronized void createInstance() 
	{
		if( INSTANCE == null ) 
		{
			INSTANCE								= new VirtualDJRadioVars();
		}
	}
	
   /*****************************************
    * Returns an INSTANCE of VirtualDJRadioVars
    * 
    * @return			: VirtualDJRadioVars.INSTANCE
   ******************************************/
	public static VirtualDJRadioVars getInstance()
	{
		// The unlocked check comes first, so calls after creation skip the lock.
		if( INSTANCE == null ) 
		{
			createInstance();
		}
		return INSTANCE;
	}
	
	public Integer getCurrentActivity() 
	{
		return currentActivity;
	}
	
	/**
	 * Records which screen saved last; the details screen writes its code 312 each time it saves.
	 */
	public void setCurrentActivity(Integer currentActivity) 
	{
		this.currentActivity 						= currentActivity;
	}
	
	public Integer getCurrentChannel() 
	{
		return currentChannel;
	}
	
	public void setCurrentChannel(Integer currentChannel) 
	{
		this.currentChannel 						= currentChannel;
	}
	
	public Integer getPlayingChannel() 
	{
		return playingChannel;
	}
	
	public void setPlayingChannel(Integer playingChannel) 
	{
		this.playingChannel 						= playingChannel;
	}

	//============================================================
	// Track info SETTERs & GETTERs
	//============================================================
	public List<ArrayChannelData> getChannelInfoCurrent() 
	{
		return channelInfoCurrent;
	}
	public void setChannelInfoCurrent(List<ArrayChannelData> channelInfoCurrent) 
	{
		// Stores the reference, not a copy, so later edits to the caller's list show up through
		// the getter.
		this.channelInfoCurrent 					= channelInfoCurrent;
	}
	
	public List<ArrayChannelData> getChannelInfoCh01() 
	{
		return channelInfoCh01;
	}
	public void setChannelInfoCh01(List<ArrayChannelData> channelInfoCh01) 
	{
		this.channelInfoCh01 						= channelInfoCh01;
	}
	
	public List<ArrayChannelData> getChannelInfoCh02() 
	{
		return channelInfoCh02;
	}
	public void setChannelInfoCh02(List<ArrayChannelData> channelInfoCh02) 
	{
		this.channelInfoCh02 						= channelInfoCh02;
	}
	
	public List<ArrayChannelData> getChannelInfoCh03() 
	{
		return channelInfoCh03;
	}
	public void setChannelInfoCh03(List<ArrayChannelData> channelInfoCh03) 
	{
		this.channelInfoCh03 						= channelInfoCh03;
	}
	
	public List<ArrayChannelData> getChannelInfoCh04() 
	{
		return channelInfoCh04;
	}
	public void setChannelInfoCh04(List<ArrayChannelData> channelInfoCh04) 
	{
		this.channelInfoCh04 						= channelInfoCh04;
	}	
	
	//============================================================
	// Playlist SETTERs & GETTERs
	//============================================================
	public List<ArrayTrackList> getPlChannelEmpty() 
	{
		return plChannelEmpty;
	}
	public void setPlChannelEmpty(List<ArrayTrackList> plChannelEmpty) 
	{
		this.plChannelEmpty 						= plChannelEmpty;
	}
	
	public List<ArrayTrackList> getPlChannel() 
	{
		return plChannel;
	}
	public void setPlChannel(List<ArrayTrackList> plChannel) 
	{
		this.plChannel 								= plChannel;
	}	
	
	public List<ArrayTrackList> getPlCh01() 
	{
		// Null until set; the details screen loads this list for channel 1, and its background
		// task reads element 0 as the first song.
		return plCh01;
	}
	public void setPlCh01(List<ArrayTrackList> plCh01) 
	{
		this.plCh01 								= plCh01;
	}
	
	public List<ArrayTrackList> getPlCh02() 
	{
		return plCh02;
	}
	public void setPlCh02(List<ArrayTrackList> plCh02) 
	{
		this.plCh02 								= plCh02;
	}
	
	public List<ArrayTrackList> getPlCh03() 
	{
		return plCh03;
	}
	public void setPlCh03(List<ArrayTrackList> plCh03) 
	{
		this.plCh03 								= plCh03;
	}
	
	public List<ArrayTrackList> getPlCh04() 
	{
		return plCh04;
	}
	public void setPlCh04(List<ArrayTrackList> plCh04) 
	{
		this.plCh04 								= plCh04;
	}		
}
