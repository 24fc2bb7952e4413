/*
 * Wraps one child birth year and keeps a static two-way table between string codes and the years
 * 1992 to 2017. Its JSON form is read and written by the ChildBirthYear adapters that AbstractRRO
 * registers.
 */
package no.dravanor.loyaltyapp.core.api.rro;

import com.google.gson.annotations.Expose;

import no.dravanor.loyaltyapp.core.util.ReversibleMap;

public class ChildBirthYearAttr {
	/**
	 * Filled once when the class loads; each code maps to a distinct year.
	 */
	public static final ReversibleMap<String, Integer> MAPPING;

	static {
		MAPPING = new ReversibleMap<String, Integer>();

		MAPPING.put("1003", 2017);
		MAPPING.put("1002", 2016);
		MAPPING.put("1001", 2015);
		MAPPING.put("1000", 2014);
		MAPPING.put("403", 2013);
		MAPPING.put("402", 2012);
		MAPPING.put("401", 2011);
		MAPPING.put("400", 2010);
		MAPPING.put("348", 2009);
		MAPPING.put("347", 2008);
		MAPPING.put("235986544171673", 2007);
		MAPPING.put("235986547107674", 2006);
		MAPPING.put("235986550003875", 2005);
		MAPPING.put("235986553011676", 2004);
		MAPPING.put("235986556179877", 2003);
		MAPPING.put("235986560451678", 2002);
		MAPPING.put("235986562487679", 2001);
		MAPPING.put("235986565827680", 2000);
		MAPPING.put("235986568987881", 1999);
		MAPPING.put("235986571559882", 1998);
		MAPPING.put("235986574043683", 1997);
		MAPPING.put("235986575967684", 1996);
		MAPPING.put("235986580843685", 1995);
		MAPPING.put("235986584223886", 1994);
		MAPPING.put("236003513333766", 1993);
		MAPPING.put("236003516053767", 1992);
	}

	@Expose
	private Integer year;

	public ChildBirthYearAttr(Integer year) {
		this.year = year;
	}


	/**
	 * Returns the year values in the iteration order of the map inside MAPPING.
	 */
	public static Integer[] getAvailableYears() {
		return MAPPING.map.values().toArray(new Integer[MAPPING.map.values().size()]);
	}

	/**
	 * Takes the first available year, which is the largest only if that map keeps insertion order,
	 * where 2017 comes first.
	 */
	@SuppressWarnings("unused")
	public static Integer getMaxYear() {
		return getAvailableYears()[0];
	}

	/**
	 * Takes the last available year, which is the smallest, 1992, only under the same
	 * insertion-order condition.
	 */
	@SuppressWarnings("unused")
	public static Integer getMinYear() {
		Integer[] years = getAvailableYears();
		return years[years.length - 1];
	}

	@SuppressWarnings("unused")
	public Integer getYear() {
		return year;
	}

	public void setYear(Integer year) {
		this.year = year;
	}
}
