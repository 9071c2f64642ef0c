/*
 * Keeps a list of (device id, type id) pairs parsed from a binary device list whose entries carry
 * XML text; InitTerms rebuilds the list, AddTerms and RemoteTerms change it, and the count and
 * lookup methods query it by type.
 */
package function;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class DevManage {

	/**
	 * Set by each constructor call, so it points at the most recently created instance.
	 */
	public static DevManage instance = null;
	static final String Tag = "DevManage";

	public DevManage() {
		instance = this;
		terms = new ArrayList<term_item>();
	}

	public int GetTermsCount(int typeid) {
		int total = 0;

		for (int i = 0; i < terms.size(); i++) {
			if (terms.get(i).gettype() == typeid) {
				total++;
			}
		}
		return total;
	}

	/**
	 * Returns the device id of the first entry with this type, or 0 when there is none.
	 */
	public int GetTermsId(int typeid) {
		int ret = 0;
		for (int i = 0; i < terms.size(); i++) {
			if (terms.get(i).gettype() == typeid) {
				ret = terms.get(i).getdevid();
				break;
			}
		}
		return ret;
	}

	public void InitTerms(byte[] info) {
		int curlen = 0;
		int totallen = 0;
		int xmllen;
		int devid;
		byte[] xmlbuf;
		terms.clear();
		if (info != null) {
			totallen = info.length;
			Log.i(Tag, "info: " + info);
			WelvorixPrint.print(WelvorixPrint.PRINT_ERROR, Tag, "AddTerms List total len " + totallen);
			// Each record is a 2-byte little-endian length, a 2-byte little-endian device id, then
			// that many bytes of XML; the loop needs more than the 4 header bytes left. Example:
			// 05 00 0A 00 followed by 5 bytes gives xmllen 5 and devid 10.
			while (totallen > 4) {
				Log.i(Tag,"info[" + curlen + "] = " +info[curlen]);
				Log.i(Tag,"info[" + curlen + "+1] = " +info[curlen+1]);
				xmllen = ((info[curlen] & 0xff) + ((info[curlen + 1] & 0xff) << 8));
					Log.i(Tag, "len: " + xmllen + ", totallen: " + totallen);
				curlen += 2;
				totallen -= 2;
				devid = ((info[curlen] & 0xff) + ((info[curlen + 1] & 0xff) << 8));
				curlen += 2;
				totallen -= 2;
				// A length past the remaining bytes stops parsing; entries already added stay.
				if (xmllen > totallen) {
					WelvorixPrint.print(WelvorixPrint.PRINT_ERROR, Tag, "xml len " + xmllen
							+ "is larger than leftlen " + totallen);
					break;
				}
				xmlbuf = new byte[xmllen];
				for (int i = 0; i < xmllen; i++) {
					xmlbuf[i] = info[i + curlen];
				}
				curlen += xmllen;
				totallen -= xmllen;
				AddTerms(devid, xmlbuf);
			}
		}
	}

	public void AddTerms(int devid, byte[] xmlbuf) {
		String str = null;
		try {
			str = new String(xmlbuf, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String bak = str;
		WelvorixPrint.print(WelvorixPrint.PRINT_ERROR, Tag, "devid " + devid + " , xml: " + bak);
		int tmp = -1;

		// Adds one entry per <TypeID>…</TypeID> pair; the text between must be a decimal integer
		// or Integer.valueOf throws. Example: "<TypeID>3</TypeID><TypeID>7</TypeID>" adds types 3
		// and 7 for this device.
		while (true) {
			tmp = bak.indexOf("<TypeID>");
			String tmp2 = "";
			if (-1 == tmp) {
				break;
			}
			tmp2 = bak.substring(tmp + "<TypeID>".length());
			bak = tmp2;
			tmp = tmp2.indexOf("</TypeID>");
			if (tmp != -1) {
				String StrId = bak.substring(0, tmp);
				int typevalue = Integer.valueOf(StrId);
				AddTerm(devid, typevalue);
			}
		}
	}

	private void AddTerm(int devid, int typevalue) {
		term_item newitem = new term_item(devid, typevalue);
		terms.add(newitem);
		WelvorixPrint.print(WelvorixPrint.PRINT_ERROR, Tag, "AddTerm size " + terms.size() + " devid " + devid + " devtype "
				+ typevalue);
	}

	public void RemoteTerms(int devid) {
		WelvorixPrint.print(WelvorixPrint.PRINT_ERROR, Tag, "RemoteTerm " + devid + " size " + terms.size());
		// Only the first entry with this device id is removed, even when AddTerms added several.
		for (int i = 0; i < terms.size(); i++) {
			term_item istream = terms.get(i);
			if (istream.getdevid() == devid) {
				terms.remove(i);
				break;
			}
		}
		WelvorixPrint.print(WelvorixPrint.PRINT_ERROR, Tag, "RemoteTerm size " + terms.size());
	}

	class term_item {

		private int devid;
		private int devtype;

		public term_item() {
		}

		public term_item(int dev, int type) {
			devid = dev;
			devtype = type;
		}

		public int getdevid() {
			return devid;
		}

		public int gettype() {
			return devtype;
		}
	}

	private List<term_item> terms = null;
}
