package gr.wl.constants;

public final class EnvConstants {

	private final static String scheme = "https:";
	private final static String domain = "service.example";

	public final static String currentPathToService = "/current";
	public final static String devPathToService = "/dev";
	public final static String mainPathToService = "/v6.18";

	//Different ENVs that we have
	public final static String prodENV = "production";
	public final static String qaENV = "qa";
	public final static String rspENV = "rspreview";

	/**
	 * Each indicator carries the leading "//" that completes scheme. E.g. prodWebServer is
	 * "https:" + "//discover." + domain.
	 */
	public final static String qaINDICATOR = "//qadiscover.";
	public final static String prodINDICATOR = "//discover.";
	public final static String rspINDICATOR = "//rsdiscover.";
	public final static String repINDICATOR = "//repdiscover.";

	//This will tell what OS we are on
	public final static String AndroidOS = "Android";

	//Zkteco related properties
	public final static String zktecoINDICATOR = "zkteco";

	public final static String prodWebServer = scheme + prodINDICATOR + domain;

}
