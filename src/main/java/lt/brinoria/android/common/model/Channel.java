/*
 * Serializable channel record with public fields that start at zero or null; fillDefaults replaces
 * null strings with empty ones.
 */
package lt.brinoria.android.common.model;

import java.io.Serializable;

public class Channel extends BaseEntity<Channel> implements Serializable {

	private static final long serialVersionUID = 1L;

	public int id = 0;
	public String televizija = null;
	public String zanras = null;
	public int zanro_id = 0;
	public String logo = null;
	public int kalbos_id = 0;
	public String pavadinimas = null;

	public void fillDefaults() {
		zanras = zanras == null ? "" : zanras;
		logo = logo == null ? "" : logo;
		pavadinimas = pavadinimas == null ? "" : pavadinimas;
		// Runs after pavadinimas has been defaulted, so a null televizija always ends up non-null.
		televizija = televizija == null ? pavadinimas : televizija;
	}

}
