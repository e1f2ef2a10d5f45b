/*
 * Supplies two fixed defaults for the exporter: an output CSV path under /tmp, and a table of
 * Datadefault records keyed by field name. Both methods are static, keep no state, and build a new
 * value on every call, so a caller can change the returned map without affecting later calls.
 */
package si.brivonix.contacts.exporter.utility;

import de.galvimex.starface.persistence.hibernate.addressbook.Datadefault;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Standards {
	/**
	 * Returns only a path string; no file is created or checked. A random UUID's text form is 36
	 * characters, so the result is always 45 characters, such as "/tmp/" + 36 + ".csv". Each call
	 * gives a different name, so call it once and keep the result when the same file is needed
	 * again.
	 */
	public static String ExportPath()
	{
		return "/tmp/" + UUID.randomUUID().toString() + ".csv";
	}
	
	/**
	 * Builds a HashMap of 55 entries in which each key equals the name passed as the record's
	 * second constructor argument, so a lookup by name returns the record carrying that name. Keys
	 * match exactly and keep their spaces and hyphens ("short dial", "e-mail", "po-box2"), so
	 * "email" or "shortdial" returns null. Iteration order is not the order of the put calls.
	 */
	public static Map<String, Datadefault> GetDataDefaults()
	{
		Map<String, Datadefault> dataDefaults = new HashMap<String, Datadefault>();
		// The first constructor argument differs in every entry and runs from 1 to 57; 6 and 11
		// are not used.
		dataDefaults.put("birthday",new Datadefault(1, "birthday", 1, 1, 1, "", (short) 0)); //$NON-NLS-1$, //$NON-NLS-2$
		// The final short argument is 1 in 14 entries (phone, short dial, mobile, homephone,
		// mobile2 and 3, fax2 and 3, phone2 to 7) and 0 in the rest, including plain fax.
		dataDefaults.put("phone",new Datadefault(2, "phone", 2, 1, 1, "", (short) 1)); //$NON-NLS-1$, //$NON-NLS-2$
		dataDefaults.put("fax",new Datadefault(3, "fax", 3, 1, 1, "", (short) 0)); //$NON-NLS-1$, //$NON-NLS-2$
		dataDefaults.put("e-mail",new Datadefault(4, "e-mail", 4, 1, 1, "", (short) 0)); //$NON-NLS-1$, //$NON-NLS-2$
		dataDefaults.put("call_waiting_indication",new Datadefault(5, "call_waiting_indication", 1, 2, 1, "", (short) 0)); //$NON-NLS-1$, //$NON-NLS-2$
		dataDefaults.put("xPos",new Datadefault(7, "xPos", 1, 3, 1, "", (short) 0)); //$NON-NLS-1$, //$NON-NLS-2$
		dataDefaults.put("yPos",new Datadefault(8, "yPos", 2, 3, 1, "", (short) 0)); //$NON-NLS-1$, //$NON-NLS-2$
		dataDefaults.put("open",new Datadefault(9, "open", 3, 3, 1, "", (short) 0)); //$NON-NLS-1$, //$NON-NLS-2$
		dataDefaults.put("short dial",new Datadefault(10, "short dial", 5, 1, 1, "", (short) 1)); //$NON-NLS-1$, //$NON-NLS-2$
		dataDefaults.put("alert",new Datadefault(12, "alert", 1, 4, 1, "", (short) 0)); //$NON-NLS-1$, //$NON-NLS-2$
		// The fifth argument is 0 only here and for columnxpage; every other entry passes 1.
		dataDefaults.put("language",new Datadefault(13, "language", 5, 1, 0, "", (short) 0)); //$NON-NLS-1$, //$NON-NLS-2$
		dataDefaults.put("company",new Datadefault(14, "company", 6, 1, 1, "", (short) 0)); //$NON-NLS-1$, //$NON-NLS-2$
		dataDefaults.put("comment",new Datadefault(15, "comment", 7, 1, 1, "", (short) 0)); //$NON-NLS-1$, //$NON-NLS-2$
		dataDefaults.put("phonetype",new Datadefault(16, "phonetype", 8, 1, 1, "", (short) 0)); //$NON-NLS-1$, //$NON-NLS-2$
		// The only entry whose three int arguments after the name are all 0.
		dataDefaults.put("columnxpage",new Datadefault(17, "columnxpage", 0, 0, 0, "", (short) 0)); //$NON-NLS-1$, //$NON-NLS-2$
		dataDefaults.put("city",new Datadefault(18, "city", 9, 1, 1, "", (short) 0)); //$NON-NLS-1$, //$NON-NLS-2$
		dataDefaults.put("street",new Datadefault(19, "street", 10, 1, 1, "", (short) 0)); //$NON-NLS-1$, //$NON-NLS-2$
		dataDefaults.put("postcode",new Datadefault(20, "postcode", 11, 1, 1, "", (short) 0)); //$NON-NLS-1$, //$NON-NLS-2$
		dataDefaults.put("country",new Datadefault(21, "country", 12, 1, 1, "", (short) 0)); //$NON-NLS-1$, //$NON-NLS-2$
		dataDefaults.put("mobile",new Datadefault(22, "mobile", 13, 1, 1, "", (short) 1)); //$NON-NLS-1$, //$NON-NLS-2$
		dataDefaults.put("homephone",new Datadefault(23, "homephone", 14, 1, 1, "", (short) 1)); //$NON-NLS-1$, //$NON-NLS-2$
		dataDefaults.put("url",new Datadefault(24, "url", 15, 1, 1, "", (short) 0)); //$NON-NLS-1$, //$NON-NLS-2$
		dataDefaults.put("title",new Datadefault(25, "title", 16, 1, 1, "", (short) 0)); //$NON-NLS-1$, //$NON-NLS-2$
		dataDefaults.put("street2",new Datadefault(26, "street2", 17, 1, 1, "", (short) 0)); //$NON-NLS-1$, //$NON-NLS-2$
		dataDefaults.put("postcode2",new Datadefault(27, "postcode2", 18, 1, 1, "", (short) 0)); //$NON-NLS-1$, //$NON-NLS-2$
		dataDefaults.put("city2",new Datadefault(28, "city2", 19, 1, 1, "", (short) 0)); //$NON-NLS-1$, //$NON-NLS-2$
		dataDefaults.put("country2",new Datadefault(29, "country2", 20, 1, 1, "", (short) 0)); //$NON-NLS-1$, //$NON-NLS-2$
		dataDefaults.put("crmOclEnabled",new Datadefault(30, "crmOclEnabled", 0, 5, 1, "", (short) 0)); //$NON-NLS-1$, //$NON-NLS-2$
		dataDefaults.put("crmAccountId",new Datadefault(31, "crmAccountId", 1, 5, 1, "", (short) 0)); //$NON-NLS-1$, //$NON-NLS-2$
		dataDefaults.put("mobile2",new Datadefault(32, "mobile2", 20, 1, 1, "", (short) 1)); //$NON-NLS-1$, //$NON-NLS-2$
		dataDefaults.put("mobile3",new Datadefault(33, "mobile3", 21, 1, 1, "", (short) 1)); //$NON-NLS-1$, //$NON-NLS-2$
		dataDefaults.put("fax2",new Datadefault(34, "fax2", 22, 1, 1, "", (short) 1)); //$NON-NLS-1$, //$NON-NLS-2$
		dataDefaults.put("fax3",new Datadefault(35, "fax3", 23, 1, 1, "", (short) 1)); //$NON-NLS-1$, //$NON-NLS-2$
		dataDefaults.put("phone2",new Datadefault(36, "phone2", 24, 1, 1, "", (short) 1)); //$NON-NLS-1$, //$NON-NLS-2$
		dataDefaults.put("phone3",new Datadefault(37, "phone3", 25, 1, 1, "", (short) 1)); //$NON-NLS-1$, //$NON-NLS-2$
		dataDefaults.put("po-box2",new Datadefault(38, "po-box2", 26, 1, 1, "", (short) 0)); //$NON-NLS-1$, //$NON-NLS-2$
		dataDefaults.put("e-mail2",new Datadefault(39, "e-mail2", 27, 1, 1, "", (short) 0)); //$NON-NLS-1$, //$NON-NLS-2$
		dataDefaults.put("messager",new Datadefault(40, "messager", 28, 1, 1, "", (short) 0)); //$NON-NLS-1$, //$NON-NLS-2$
		dataDefaults.put("messager2",new Datadefault(41, "messager2", 29, 1, 1, "", (short) 0)); //$NON-NLS-1$, //$NON-NLS-2$
		dataDefaults.put("academic_title",new Datadefault(42, "academic_title", 30, 1, 1, "", (short) 0)); //$NON-NLS-1$, //$NON-NLS-2$
		dataDefaults.put("job_tilte",new Datadefault(43, "job_tilte", 31, 1, 1, "", (short) 0)); //$NON-NLS-1$, //$NON-NLS-2$
		dataDefaults.put("phone4",new Datadefault(44, "phone4", 32, 1, 1, "", (short) 1)); //$NON-NLS-1$, //$NON-NLS-2$
		dataDefaults.put("url2",new Datadefault(45, "url2", 33, 1, 1, "", (short) 0)); //$NON-NLS-1$, //$NON-NLS-2$
		dataDefaults.put("street3",new Datadefault(46, "street3", 34, 1, 1, "", (short) 0)); //$NON-NLS-1$, //$NON-NLS-2$
		dataDefaults.put("postcode3",new Datadefault(47, "postcode3", 35, 1, 1, "", (short) 0)); //$NON-NLS-1$, //$NON-NLS-2$
		dataDefaults.put("city3",new Datadefault(48, "city3", 36, 1, 1, "", (short) 0)); //$NON-NLS-1$, //$NON-NLS-2$
		dataDefaults.put("country3",new Datadefault(49, "country3", 37, 1, 1, "", (short) 0)); //$NON-NLS-1$, //$NON-NLS-2$
		dataDefaults.put("po-box3",new Datadefault(50, "po-box3", 38, 1, 1, "", (short) 0)); //$NON-NLS-1$, //$NON-NLS-2$
		dataDefaults.put("phone5",new Datadefault(51, "phone5", 39, 1, 1, "", (short) 1)); //$NON-NLS-1$, //$NON-NLS-2$
		dataDefaults.put("phone6",new Datadefault(52, "phone6", 40, 1, 1, "", (short) 1)); //$NON-NLS-1$, //$NON-NLS-2$
		dataDefaults.put("phone7",new Datadefault(53, "phone7", 41, 1, 1, "", (short) 1)); //$NON-NLS-1$, //$NON-NLS-2$
		dataDefaults.put("fax_caller_id",new Datadefault(54, "fax_caller_id", 42, 1, 1, "", (short) 0)); //$NON-NLS-1$, //$NON-NLS-2$
		dataDefaults.put("fax_header",new Datadefault(55, "fax_header", 1, 43, 1, "", (short) 0)); //$NON-NLS-1$, //$NON-NLS-2$
		dataDefaults.put("presence_message",new Datadefault(56, "presence_message", 2, 2, 1, "", (short) 0)); //$NON-NLS-1$, //$NON-NLS-2$
		dataDefaults.put("state",new Datadefault(57, "state", 43, 1, 1, "", (short) 0)); //$NON-NLS-1$, //$NON-NLS-2$
		// The caller owns the returned map and its records; it may add, remove or change entries
		// freely.
		return dataDefaults;
	}
}
