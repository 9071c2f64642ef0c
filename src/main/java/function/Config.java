/*
 * Holds four fixed strings for app updates: a remote package name, a local save name, a server
 * base location and a version file name.
 */
package function;

public class Config{
	
	public final static String UPDATE_APKNAME = "jtapp-12-updateapksamples.apk";
	public final static String UPDATE_SAVENAME = "dp3k_android.apk";
	public final static String UPDATE_SERVER = "https://10.20.147.117/jtapp12/";
	public final static String UPDATE_VERJSON = "ver.json";
	
}
