/*
 * Builds asset paths for localized guide pages. Languages maps each constant to a locale language
 * code, and getDefualtLanguage matches the device language to a constant. toLocaleCountry adds a
 * "-r" country suffix for some languages and reads RegionCountrySet, which the enum's static block
 * fills. getHtmlPath and getHtmlAssertPath combine that folder name with the page number into a
 * WebView URL or an AssetManager-relative path.
 */
package com.lenovo.themecenter.importexport;

import android.util.Log;

import com.lenovo.themecenter.AppData;

import java.io.File;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class ImportExportConfig {
	public static final String SPERATOR = File.separator;
	public static final String PATH_ASSET = "file:///android_asset/";
	/**
	 * Evaluated when the class is initialized, so AppData.getInstance() must already return a
	 * usable context by then.
	 */
	public static final String PATH_DATA_FILE = AppData.getInstance().getFilesDir().getAbsolutePath() + SPERATOR;

	public static final String FILE_SIGN_UNDER = "_";
	public static final String FILE_EXT_HTM = ".htm";

	public static final int PAGE_NUMBER_1 = 1;

	public static final String EXTRA_PAGE_NUMBER = "page_number";

	public static Set<Languages> RegionCountrySet = new HashSet<Languages>();
	
	public enum Languages {
		AR("ar"),
		BN("bn"),
		BG("bg"),
		CS("cs"),
		DE("de"),
		EN("en"),
		ES("es"),
		ET("et"),
		EL("el"),
		FA("fa"),
		FI("fi"),
		FR("fr"),
		HI("hi"),
		HR("hr"),
		HU("hu"),
		ID("id"),
		IT("it"),
		IW("iw"),
		JA("ja"),
		KN("kn"),
		KO("ko"),
		KZ("kk"),
		LT("lt"),
		LV("lv"),
		ML("ml"),
		MR("mr"),
		NL("nl"),
		PL("pl"),
		PT("pt"),
		RU("ru"),
		SL("sl"),
		SK("sk"),
		SR("sr"),
		TA("ta"),
		TE("te"),
		TH("th"),
		TR("tr"),
		IN("in"),
		MS("ms"),
		ZH("zh"),
		RO("ro"),
		VI("vi"),
		UK("uk"),
		UR("ur"),

		/**
		 * Shares the code "en" with EN; getDefualtLanguage returns EN for English because EN comes
		 * first, so DEFAULT is returned only when nothing matches.
		 */
		DEFAULT("en");
		static{
			RegionCountrySet.add(ZH);
			RegionCountrySet.add(UR);
			RegionCountrySet.add(BN);
			RegionCountrySet.add(KN);
			RegionCountrySet.add(ML);
			RegionCountrySet.add(MR);
			RegionCountrySet.add(TA);
			RegionCountrySet.add(TE);
		}
		public String name;

		private Languages(String name) {
			this.name = name;
		}

		public boolean equals(String locale) {
			return name.equals(locale);
		}

		public boolean equals(Languages language) {
			// True only for the very same constant, so DEFAULT.equals(EN) is false although both
			// use "en".
			return this.compareTo(language) == 0;
		}

		/**
		 * Example: ZH with default country CN gives "zh-rCN"; PT gives "pt-rBR" in Brazil but
		 * plain "pt" in France; any language outside these cases returns its bare code.
		 */
		public String toLocaleCountry() {
			if(RegionCountrySet.contains(this)){
				// Add the country as changing the language
				return this.name + "-r" + Locale.getDefault().getCountry();
			}
			if (equals(PT)) {
				String country = Locale.getDefault().getCountry();
				if (country.equals("BR") || country.equals("PT")) {
					return this.name + "-r" + country;
				}
			} else if (equals(ES)) {
				String country = Locale.getDefault().getCountry();
				if (country.equals("US") || country.equals("ES")) {
					return this.name + "-r" + country;
				}
			} else if (equals(HR)) {
				String country = Locale.getDefault().getCountry();
				if (country.equals("HR")) {
					return this.name + "-r" + country;
				}
			}
			return this.name;
		}

		public String getHtmlPath(int page) {
			String lang = toLocaleCountry();
			String path = PATH_ASSET + lang + SPERATOR + lang + FILE_SIGN_UNDER
					+ page + getModeExt(page);
			Log.v("LenovoThemeCenter", "getHtmlPath = " + path);
			return path;
		}

		public String getHtmlAssertPath(int page) {
			String lang = toLocaleCountry();
			// Same name as getHtmlPath without the asset URL prefix, e.g. "en/en_1.htm", the form
			// AssetManager.open expects.
			String path = lang + SPERATOR + lang + FILE_SIGN_UNDER + page
					+ getModeExt(page);
			Log.v("LenovoThemeCenter", "getHtmlAssertPath = " + path);
			return path;
		}

		public boolean isAlignRight() {
			return isAlignRight(name);
		}

		public static boolean isAlignRight(String name) {
			// Resolves to the equals(String) overload, so this is true for the codes "ar" and
			// "iw".
			return AR.equals(name) || IW.equals(name);
		}

		public static String getModeExt(int page) {
			// The page number is ignored; every page uses ".htm".
			return FILE_EXT_HTM;
		}

		public static Languages getDefualtLanguage() {
			String locale = Locale.getDefault().getLanguage();
			for (Languages l : Languages.values()) {
				if (l.equals(locale))
					return l;
			}
			return DEFAULT;
		}
	}
}
