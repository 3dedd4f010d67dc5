/*
 * Holds a channel's DJ and set details in public fields, set one by one after the empty
 * constructor or all at once by the other constructor.
 */
package com.welsalix.vdjradio.arrays;

@SuppressWarnings("unused")
public class ArrayChannelData {
	
	public String dj_name;
	public String set_comment;
	
	public String set_style;
	public String dj_country;
	
	public Integer dj_id;
	public Boolean set_live;
	
	public ArrayChannelData() {}
	
	public ArrayChannelData(String chDJName, String chComment, 
			String setStyle, String djCountry, int iDJ, Boolean bLive) {
		
		this.dj_name = chDJName;
		this.set_comment = chComment;
		this.set_style = setStyle;
		this.dj_country = djCountry;
		// The int argument is boxed, so dj_id is never null after this constructor.
		this.dj_id = iDJ;
		this.set_live = bLive;
	}
}
