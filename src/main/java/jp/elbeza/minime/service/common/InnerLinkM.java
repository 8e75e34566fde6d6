package jp.elbeza.minime.service.common;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.HashMap;

/**
 * An in-app link from a web page, "pokecolo://planet/showroom?p=...": link is the part between
 * the scheme and the query ("planet/showroom", "shop/list", ...), paramhash the query.
 */
public class InnerLinkM implements Serializable {
	private static final long serialVersionUID = 6929530017860327152L;

	public String link;
	public HashMap<String, String> paramhash = new HashMap<String, String>();

	public InnerLinkM(String url) {
		String rest = url.substring(url.indexOf("://") + 3);
		int q = rest.indexOf('?');
		link = (q < 0) ? rest : rest.substring(0, q);
		if (q >= 0) {
			for (String pair : rest.substring(q + 1).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					try {
						paramhash.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * The number that the link's "p" parameter carries XORed with key; 0 when there is none.
	 */
	public int getDecryptedInt(int key) {
		try {
			return Integer.parseInt(paramhash.get("p")) ^ key;
		} catch (Exception e) {
			return 0;
		}
	}
}
