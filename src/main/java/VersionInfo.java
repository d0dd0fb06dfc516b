/**
 * Holds a fixed title and version numbers set in a static initializer, and prints them as a
 * two-line console banner such as "Current Version: v1.0.0".
 */
public final class VersionInfo {
	private static String title;
	private static int majorVersion;
	private static int minorVersion;
	private static int patchVersion;

	static {
		title = "Engine Of 横版过关";
		majorVersion = 1;
		minorVersion = 0;
		patchVersion = 0;
	}


	public static final void printBanner() {
		System.out.println(new StringBuffer().append("<<< ").append(title).append(" >>>").toString());
		System.out.println(new StringBuffer().append("\t").append("Current Version: v").append(majorVersion).append(".").append(minorVersion).append(".").append(patchVersion).toString());
	}


}
