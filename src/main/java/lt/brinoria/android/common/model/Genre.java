/*
 * Serializable genre record; fillDefaults turns a null zanras into an empty string.
 */
package lt.brinoria.android.common.model;

import java.io.Serializable;

public class Genre extends BaseEntity<Genre> implements Serializable {

	private static final long serialVersionUID = 1L;

	public int id = 0;
	public String zanras = null;
	public int seka = 0;
	
	public void fillDefaults() {
		zanras = zanras == null ? "" : zanras;
	}
	
}
