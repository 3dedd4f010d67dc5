/*
 * Binds track entries to rows showing the artist and the song, colored by the channel that was
 * current when the adapter was built. Rows are recycled through TrackListHolder, and an artist or
 * song that equals its localized placeholder is drawn in italics.
 */
package com.welsalix.vdjradio.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welsalix.vdjradio.R;
import com.welsalix.vdjradio.VirtualDJRadioVars;
import com.welsalix.vdjradio.arrays.ArrayTrackList;

import java.util.List;

/**
 * Tracklist Adapter for the track list Array
 */


public class AdapterTrackList extends ArrayAdapter<ArrayTrackList>{

	@SuppressWarnings("unused")
	private final static String TAG = AdapterTrackList.class.getName();

	Context mContext;
	int layoutResourceId;
	/**
	 * The channel number is read once in the constructor, so the row colors only follow a channel
	 * change when a new adapter is built.
	 */
	Integer intSelectedChannel;
	private String dic_NO_Artist, dic_NO_Song;
	
	List<ArrayTrackList> data = null;

    public AdapterTrackList(Activity activity, Context context, int layoutResourceId, List<ArrayTrackList> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.mContext = context;
        this.data = data;
        
		// Loading Application Variables 
		VirtualDJRadioVars appvarLoadValues = VirtualDJRadioVars.getInstance(); 
		intSelectedChannel=appvarLoadValues.getCurrentChannel();
		
		// These placeholder strings are compared with each row's artist and song to choose the
		// italic style.
		dic_NO_Artist = context.getString(R.string.dic_no_artist_detail);
		dic_NO_Song= context.getString(R.string.dic_no_song_detail);


    }

    @SuppressLint("InflateParams")
	@Override    
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        TrackListHolder holder = null;
        // Channels 1 to 4 get their own colors; 0 and any other value keep white.
        int mChannel = intSelectedChannel;
        int mColor = mContext.getResources().getColor(R.color.white_color);		

		// DEFINES COLORS ACCORDING TO CHANNEL
		switch (mChannel){
			case 1:
				mColor = mContext.getResources().getColor(R.color.ch01_color);
				break;
			case 2:
				mColor = mContext.getResources().getColor(R.color.ch02_color);
				break;
			case 3:
				mColor = mContext.getResources().getColor(R.color.ch03_color);
				break;
			case 4:
				mColor = mContext.getResources().getColor(R.color.ch04_color);
				break;
			case 0:
				// IF SO THERE'S NO CHANNEL					
				break;
		}
		
        // mContext must be an Activity for the inflater cast; new rows cache both text views in a
        // holder stored as the row's tag.
        if(row == null) {
            Activity activity = (Activity)mContext;
            LayoutInflater inflater = activity.getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new TrackListHolder();
            holder.txtArtist = (TextView)row.findViewById(R.id.track_artist);
            holder.txtSong = (TextView)row.findViewById(R.id.track_song);            
            row.setTag(holder);
        }
        else {
            holder = (TrackListHolder)row.getTag();
        }

        ArrayTrackList mTrackList = data.get(position);
        holder.txtArtist.setText(mTrackList.artist);
        holder.txtSong.setText(mTrackList.song);        
             
        // PUT COLORS INDIVIDUALLY         
        holder.txtArtist.setTextColor(mColor);      
        // Both typefaces are set back to normal before the placeholder checks because a recycled
        // row may still be italic.
        holder.txtArtist.setTypeface(null, Typeface.NORMAL);
        
        if (mTrackList.artist.equals(dic_NO_Artist)) {
        	holder.txtArtist.setTypeface(null, Typeface.ITALIC);
        }
        
  
        holder.txtSong.setTypeface(null,Typeface.NORMAL);
        
        if (mTrackList.song.equals(dic_NO_Song)) {
        	holder.txtSong.setTypeface(null, Typeface.ITALIC);
        }


        return row;
    }

    
    /**
     * Joins artist and song, keeps the text before the first parenthesis, lowercases it and turns
     * spaces and commas into underscores. For example, "Some Artist" and "Song, Title (Mix)" give
     * "some_artistsong__title_", while text without a parenthesis leaves the result empty.
     */
    public void procTrackImageName (String strTrackArtis, String strTrackSong) {
    	// TMP TO GET ARTIST AND SONG STRINGS TO GET THE PHOTO 
    String strTrackAll=strTrackArtis + strTrackSong;
	String strTmOLine="";
	String[] strBreakOneL;


	if (strTrackAll!=null && strTrackAll.length()>0){
	    	if (strTrackAll.indexOf("(")!=-1){
	        	strBreakOneL = strTrackAll.split("\\(");
	        	strTmOLine = strBreakOneL[0].toLowerCase().replace(" ", "_").replace(",", "_");
	    	}
	    }    	    
    
    }
    
    // Tracklist HOLDER FOR LIST ADAPTER FOR VIEW BINDING
    static class TrackListHolder {
        /**
         * Text views of one inflated row, cached so that recycled rows skip findViewById.
         */
        TextView txtArtist;
        TextView txtSong;     
        ProgressBar pb;        
    }
    
}
