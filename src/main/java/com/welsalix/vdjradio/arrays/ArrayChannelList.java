/*
 * Holds one row of the channel list in public fields: int logo, selected-LED, banner and country
 * values, the banner and country URLs, the DJ, set and style text, and a live flag.
 */
package com.welsalix.vdjradio.arrays;

@SuppressWarnings("unused")
public class ArrayChannelList {
	
	public int logo;
	public int led_select;
	
	public int banner;
	public String bannerURL;
	
	public int country;
	public String countryURL;
	
	public String dj;
	public String set;
	public String style;
	
	public Boolean set_live;
	
	public ArrayChannelList() {}
	
	public ArrayChannelList(int chLogo, int chLedSelected, 
			int chBanner, String chBannerURL, 
			int chCountry, String chCountryURL, 
			String chDJName, String chComment, String setStyle, Boolean bLive) {
		
		this.logo = chLogo;
		this.led_select = chLedSelected;
		this.banner = chBanner;
		this.bannerURL = chBannerURL;
		this.country = chCountry;
		this.countryURL = chCountryURL;
		this.dj = chDJName;
		// The set field gets chComment, the set comment.
		this.set = chComment;
		this.style = setStyle;
		this.set_live = bLive;
	}
}
