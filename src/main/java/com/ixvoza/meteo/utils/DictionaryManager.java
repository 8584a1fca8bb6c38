/*
 * Maps weather status text between Romanian and English. translate passes text through unless the
 * language is English, in which case translateToEnglish finds the Romanian phrase in one array and
 * returns the entry at the same index of the parallel English array. getFailBackWeatherStatus
 * instead picks a status by numeric icon id from a second pair of parallel arrays, in the
 * requested language.
 */
package com.ixvoza.meteo.utils;

public class DictionaryManager {
	
	/**
	 * Index i must name the same status here and in wheather_status_en; some phrases repeat, and
	 * only the first occurrence of each can ever match.
	 */
	private static String[] wheather_status_ro  = {"Cer senin","Cer noros","Cer variabil cu luna",
			"Cer variabil cu ploaie","Cer variabil cu soare","Cer variabil cu furtuna","Cer partial noros","Cer acoperit",
			"Cer invizibil","Luna cu cer variabil","Soare cu cer variabil","Ploaie moderata","Ploaie slaba","Indisponibil","Vreme instabila",
			"Regim termic normal","Vreme frumoasa","Vreme predominant frumoasa","Furtuna","Vreme calda","Vreme inchisa",
			"Vreme schimbatoare","Vreme ploioasa","Vreme in general inchisa","Vreme in general frumoasa","Vreme racoroasa","Vreme umeda",
			"Cer senin","Cer variabil cu soare","Soare cu cer variabil","Cer variabil cu ploaie","Cer variabil cu ninsoare",
			"Cer senin la noapte","Cer variabil la noapte","Cer variabil cu ploaie la noapte",
			"Cer noros","Vant","Ploaie slaba","Ploaie moderata","Ploaie intensa","Grindina","Ploaie torentiala","Ninsoare slaba",
			"Ninsoare moderata","Ninsoare intensa","Lapovita","Polei","Aer cetos","Ceata","Furtuna","Descarcari electrice",
			"Cer partial noros noaptea","Cer insorit, partial noros","Cer mai mult senin","Cer partial noros","Cer acoperit","Ploaie usoara",
			"Ploaie moderata","Ploaie torentiala","Ceata","Grindina","Ninsoare","Descarcari electrice",
			"Grindina puternica","Ninsoare abundenta","Grindina","Ninsoare slaba","Cer senin","Vreme deosebit de calda","Vreme caniculara"};
	
	private static String[] wheather_status_en  = {"Clear","Cloudy","Cloudy sky with moon","Cloudy sky with rain",
			"Cloudy sky with sun","Cloudy sky with storm","Partly cloudy","Overcast","Clear sky","Moon with cloudy sky",
			"Sun with cloudy sky","Moderate rain","Light rain","Unavailable","Unstable weather","Normal thermal regime","Sunny",
			"Mostly beautiful weather","Storm","Warm weather","Cloudy weather","Unstable weather","Rainy weather",
			"Overcast weather","Mostly nice weather","Chilly weather","Damp weather","Sunny sky","Variable with sun","Sunny with few clouds",
			"Variable with rain","Variable with snow","Clear sky at night","Variable at night","Variable with rain at night",
			"Covered","Wind","Light rain","Moderate rain","Heavy rain", "Hale","Torrential rain","Light snow",
			"Moderate snow","Heavy snow","Sleet","Icing rain","Mist","Fog","Storm","Lightnings",
			"Few clouds at night","Sunny with few clouds","Scattered","Partly cloudy","Overcast",
			"Light rain","Moderate rain","Heavy rain",
			"Fog","Hail","Snow","Thunders","Heavy hail","Heavy snow","Light hail","Light snow",
			"Clear","Very hot weather","Hot weather"};	
	
	/**
	 * Index 0 holds an empty string, so icon id 0 yields no text; both fallback arrays hold 25
	 * entries at matching positions.
	 */
	public static String[] weather_failback_en = {"","Sunny sky","Variable with sun","Sunny with few clouds",
		"Variable with rain","Variable with snow","Clear sky at night","Variable at night","Variable with rain at night",
		"Covered","Wind","Light rain","Moderate rain","Heavy rain", "Hale","Torrential rain","Light snow",
		"Moderate snow","Heavy snow","Sleet","Icing rain","Mist","Fog","Storm","Lightnings"};
	
	public static String[] weather_failback_ro = {"","Cer senin","Cer variabil cu soare","Soare cu cer variabil",
		"Cer variabil cu ploaie","Cer variabil cu ninsoare","Cer senin la noapte","Cer variabil la noapte","Cer variabil cu ploaie la noapte",
		"Cer noros","Vant","Ploaie slaba","Ploaie moderata","Ploaie intensa","Grindina","Ploaie torentiala","Ninsoare slaba",
		"Ninsoare moderata","Ninsoare intensa","Lapovita","Polei","Aer cetos","Ceata","Furtuna","Descarcari electrice"};

	public static String translate(String str, String lang){
		// Any language other than "en", compared without case, returns the input unchanged; lang
		// must not be null.
		if(!lang.equalsIgnoreCase("en")){
			return str;
		}
		
		
		return translateToEnglish(str);
	}
	
	// Matches the Romanian status ignoring spaces and case; unknown words are returned unchanged
	private static String translateToEnglish(String word) {
		// res keeps the original spelling, so a miss returns the caller's text with its spaces
		// intact.
		String res = word;
		// Spaces are stripped from both sides, so "Cer  senin" and "cersenin" both match "Cer
		// senin" and return "Clear".
		word = word.replace(" ", "");
		for(int i = 0; i < wheather_status_ro.length; i++){
			String s =  wheather_status_ro[i].replace(" ", "");
			if(word.equalsIgnoreCase(s)){
				res = wheather_status_en[i];
				// Stopping at the first hit resolves duplicate Romanian entries to the earliest
				// English translation.
				break;
			}
		}
		
		return res;
	}
	
	public static String getFailBackWeatherStatus(int iconId,String lang) {
		
		// Bounds come from the English array and hold for the Romanian one because both have the
		// same length; e.g. iconId 25 or -1 returns an empty string.
		if(iconId<0 || iconId >= weather_failback_en.length){
			return "";
		}
		
		String wst=null;
		// Only "en" selects English; every other language gets Romanian, e.g. iconId 2 gives
		// "Variable with sun" or "Cer variabil cu soare".
		if(lang.equalsIgnoreCase("en")){
			wst = weather_failback_en[iconId];
			
		}else{
			wst = weather_failback_ro[iconId];
		}
		
		return wst;
	}
	
}
