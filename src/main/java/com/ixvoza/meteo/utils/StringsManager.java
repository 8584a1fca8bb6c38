/*
 * Keeps the app's terms-and-conditions text as two fixed arrays of paragraphs, one English and one
 * Romanian, and returns the one that matches the language stored for the session. The choice is
 * made again on each call by asking SessionManager for the current language through the given
 * Context, so a language change takes effect the next time the text is fetched. Nothing about the
 * choice is cached here, and both arrays are static and shared by every caller in the process.
 */
package com.ixvoza.meteo.utils;

import android.content.Context;

/**
 * Every member is static, so callers use the class directly and never need an instance; all of
 * them see the same arrays.
 */
public class StringsManager {
	private static String[] langs = { "en",	"ro" };

	public static boolean localeHasChanged = false;

	/**
	 * English paragraphs, in reading order; a caller is expected to show them one after another.
	 * Each index holds the same clause as the matching index in about_ro, and both arrays have
	 * nine entries, so a screen can index either one the same way.
	 */
	private static String[] about_en = {
			"The application, Vodafone Meteo, was developed by Vodafone Romania S.A., with headquarters in Bucharest, Charles de Gaulle Square nr.15, registered to Register of Commerce under nr. J40/9852/1996, with Registration Code: RO 8971726. This application is available on Vodafone Romania customers Network, free installation, with no additional cost to the User, than cost of providing telecommunications services (mobile internet) according to taxes and fees apply to the type of subscription or prepaid service owned by the User.",
			"Data and information provided through Vodafone Meteo are retrieved from National Meteorological Administration, wich is exclusive owner of intellectual property on these data.",
			"Once the User accepts these terms and conditions of the application obtains an nonexclusive right of using it for free, with the condition downloading from a source authorized by Vodafone Romania (Android Market, Ovistore, App Store) and as long as the terminal installed on with to use.",
			"Vodafone Meteo application User can use it (including weather information provided by National Meteorological Administration) in accordance with these terms and conditions, exclusively as the end User for its own needs and not to profit, it being forbidden resell them and or application forwarded to third parties.",
			"Delivering real-time data through this application, accessed over the Internet is not guaranteed. The information provided through application are informative. Vodafone Romania does not offer any explicit or implicit guarantee, including (without limitation) the corresponding data for a particular purpose. In no event Vodafone Romania does not respond to User or third party for any damages or losses of any nature (direct, indirect, incidental, casual, special) resulting from such use or incorrect use of the data made available through the Vodafone Meteo application.",
			"How to use the Vodafone Meteo application: for the proper function of the application must have an active data connection. Location is done via GPS. Vodafone Meteo application allows you to find weather information depending on where you are using the GPS function of the terminal used. In this way your location data, provided by the GPS module, will be processed. If you do not want location data be processed , you can disable the GPS function of the terminal used, and you can manually choose the location you wish to receive weather information.",
			"Information provided by Vodafone Meteo application: the application offers the following information: current temperature, updated every hour, minimum and maximum temperature of the current day, the atmospheric pressure, humidity, wind speed, a forecast of maximum and minimum temperatures for three days, and also weather alerts provided by ANM. Before using information provided by Vodafone Meteo application please pay attention to the moment at which these data were measured.",
			"Vodafone reserves the right to modify these terms and conditions at any time, as well to stop the service with advance notification for User on www.vodafone.ro under the law in force.",
			"Any disagreement in connection with this contract will be resolved in a friendly manner between the parties. If such a resolution is not possible, the dispute will be settled by competent courts in Bucharest." };

	/**
	 * Romanian paragraphs in the same order as about_en. Some entries begin with a space and some
	 * end with trailing spaces; these are returned as they are, so a layout that joins or trims
	 * the paragraphs has to allow for them.
	 */
	private static String[] about_ro = {
			"Aplicatia Vodafone Meteo a fost realizata de catre Vodafone Romania S.A, cu sediul in Bucuresti, Piata Charles de Gaulle nr.15, inmatriculata la Registrul Comertului sub nr. J40/9852/1996, avand Cod de inregistrare: RO 8971726. Aceasta aplicatie este disponibila clientilor Retelei Vodafone Romania, gratuit in vederea instalarii, utilizarea acesteia nepresupunand niciun cost suplimentar pentru utilizator, fata de costurile generate de furnizarea serviciilor de telecomunicatii (internet mobil) conform taxelor si tarifelor valabile pentru tipul de abonament sau serviciu preplatit detinut de catre utilizator.",
			" Datele si informatiile furnizate prin intermediul Aplicatiei Vodafone Meteo sunt preluate de la Administratia Nationala de Meteorologie, care este detinatorul exclusiv al tuturor drepturilor de proprietate intelectuala asupra acestor date.",
			" Odata cu acceptarea acestor termeni si conditii Utilizatorul aplicatiei dobandeste un drept neexclusiv de folosinta gratuita a acesteia, cu conditia descarcarii dintr-o sursa autorizata Vodafone Romania (Android Market; Ovistore; App Store) si pe durata cat se afla instalata pe terminalul impreuna cu care se utilizeaza.",
			"Utilizatorul aplicatiei Vodafone Meteo poate sa o foloseasca (inclusiv informatiile meteo furnizate de Administratia Nationala de Meteorologie) conform prezentelor termeni si conditii, exclusiv ca si utilizator final pentru nevoile proprii Siam nu cu scopul de a obtine profit, acestuia fiindu-i interzisa revinderea si sau retransimiterea  aplicatiei catre terti.",
			"Livrarea in timp real a datelor prin intermediul acestei aplicatii, accesate peste reteaua Internet, nu este garantata. Informatiile furnizate prin intermediul aplicatiei au un caracter informativ. Vodafone Romania nu ofera nicio garantie implicita sau explicita incluzand (fara a se limita la) corespondenta datelor pentru un anumit scop. In nicio imprejurare Vodafone Romania nu raspunde in fata utilizatorului sau a unui tert pentru daune sau pierderi de orice natura (directa, indirecta, incidenta, cauzala, speciala) rezultate din utilizarea ca atare ori folosirea incorecta a datelor furnizate prin intermediului aplicatiei Vodafone Meteo.",
			"Modalitatea de utilizare a aplicatiei Vodafone Meteo: pentru functionarea corecta a aplicatiei trebuie sa aveti o conexiune de date activa. Localizarea se efectueaza prin intermediul GPS-ului. Aplicatia Vodafone Meteo iti permite sa afli informatii meteorologice in functie de zona in care te afli folosind functia de localizare GPS a terminalului utilizat. In acest scop iti vor fi prelucrate datele de localizare, furnizate de modulul GPS. Daca nu doresti sa iti fie prelucrate datele de localizare, poti dezactiva functia de GPS a terminalului utilizat, si poti sa alegi manual locatia pentru care doresti sa primesti informatiile meteo.",
			"Informatii furnizate de aplicatia Vodafone Meteo: Aplicatia ofera urmatoarele informatii: temperatura actuala, actualizata din ora in ora la fix, valorile minime si maxime ale temperaturii la nivelul zilei curente, valoarea presiunii atmosferice, a umezelii, viteza vantului, o prognoza a temperaturilor minime si maxime pentru umatoarele 3 zile, si de asemenea alertele meteorologice date de ANM.  Inainte de a utiliza informatiile furnizate de aplicatia Vodafone Meteo va rugam sa acordati atentie momentului la care aceste date au fost masurate ",
			"Vodafone isi rezerva dreptul sa modifice oricand prezentele termeni si conditii de utilizare, precum si sa inceteze furnizare serviciului cu notificarea prealabila a utilizatorului in cadrul paginii www.ixvoza.com cu respectarea dispozitiilor legale in vigoare ",
			" Orice neintelegere in legatura cu executarea prezentului Contract va fi rezolvata pe cale amiabila intre parti. Daca o astfel de rezolvare nu este posibila, litigiul va fi solutionat de instantele competente din Municipiul Bucuresti." };

	/**
	 * Returns the array itself, not a copy, so a caller that writes into the result changes the
	 * text every later call returns. The lookup runs on each call, which lets a language switch
	 * made elsewhere apply without restarting this class.
	 */
	public static String[] getAboutDetails(Context ctx) {
		// The match ignores case, so "ro", "RO" or "Ro" selects the Romanian text. Every other
		// value falls through to English, whether it is "en", another code or an empty string. For
		// example, a stored value of "RO" gives about_ro, and "fr" gives about_en.
		return SessionManager.getLanguage(ctx).equalsIgnoreCase("ro") ? about_ro
				: about_en;
	}
}
