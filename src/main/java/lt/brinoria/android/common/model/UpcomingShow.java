/*
 * Serializable upcoming show entry; getTitleLine joins laikas and pavadinimas with a space and
 * prints "null" for a missing value.
 */
package lt.brinoria.android.common.model;

import java.io.Serializable;

public class UpcomingShow extends BaseEntity<UpcomingShow> implements Serializable {

	private static final long serialVersionUID = 1L;

	public String laikas = null;
	public String pavadinimas = null;
	public String aprasymas = null;

	public String getTitleLine() {
		return String.format("%s %s", laikas, pavadinimas);
	}

}
